/*
 * When isSuccessful is true, the appSettingsJson string is passed to zzq.zzkn().zzuh().zzeb; the
 * result is zzdcy.zzah(null) unless parsing throws.
 */
package ccc71.ads;

import com.google.android.gms.ads.internal.zzq;
import com.google.android.gms.internal.ads.zzdcj;
import com.google.android.gms.internal.ads.zzdcy;
import com.google.android.gms.internal.ads.zzddi;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppSettingsLoader implements zzdcj {
  public static final zzdcj INSTANCE = new AppSettingsLoader();
  
  @Override
  public final zzddi zzf(Object input) throws JSONException {
    JSONObject optionsObj = (JSONObject)input;
    // A missing flag reads as false.
    boolean loaded = optionsObj.optBoolean("isSuccessful", false);
    if (loaded) {
      // Throws JSONException if this key is absent.
      String appSettingsJson = optionsObj.getString("appSettingsJson");
      zzq.zzkn().zzuh().zzeb(appSettingsJson);
    } 
    return zzdcy.zzah(null);
  }
}
