/*
 * Collects settings for one named request from the AdMob adapter's bundle in the request extras:
 * the ad unit, an ad tag under a configured key, and each csa_ key with its prefix dropped, plus
 * the SDK version.
 */
package ccc71.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.ads.zzaxl;
import com.google.android.gms.internal.ads.zztx;
import com.google.android.gms.internal.ads.zzuv;
import com.google.android.gms.internal.ads.zzza;

import java.util.Map;
import java.util.TreeMap;

public final class CsaParams
{
  public String adUnit;
  public final String name;
  /**
   * TreeMap keeps the keys sorted.
   */
  public final Map<String, String> params;
  public String adTag;
  
  public CsaParams(String paramString)
  {
    this.name = paramString;
    this.params = new TreeMap<>();
  }
  
  public final void populate(zztx paramzztx, zzaxl paramzzaxl)
  {
    this.adUnit = paramzztx.zzccc.zzblu;
    Bundle localBundle = paramzztx.zzcce;
    if (localBundle != null) {
      localBundle = localBundle.getBundle(AdMobAdapter.class.getName());
    }
    // With no extras or no adapter bundle, only adUnit is set.
    if (localBundle == null) {
      return;
    }
    String adTagKey = zzuv.zzon().zzd(zzza.zzcpe);
    for (String str : localBundle.keySet())
    {
      if (adTagKey.equals(str)) {
        this.adTag = localBundle.getString(str);
      } else if (str.startsWith("csa_")) {
        // For example, csa_width is stored as width.
        this.params.put(str.substring(4), localBundle.getString(str));
      }
    }
    // Put last, so it replaces any value from a csa_SDKVersion key.
    this.params.put("SDKVersion", paramzzaxl.zzblz);
  }
}
