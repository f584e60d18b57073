/*
 * When called, builds a zzdf that wraps zzdg.zza applied to the zzblz field of zzl.zzc's result,
 * the value of zzl.zzd and false.
 */
package ccc71.ads;

import com.google.android.gms.ads.internal.zzl;
import com.google.android.gms.internal.ads.zzdf;
import com.google.android.gms.internal.ads.zzdg;

import java.util.concurrent.Callable;

public final class SignalCollector
  implements Callable<zzdf>
{
  public final zzl adManager;
  
  public SignalCollector(zzl paramzzl)
  {
    this.adManager = paramzzl;
  }
  
  @Override
  public final zzdf call()
  {
    return new zzdf(zzdg.zza(zzl.zzc(this.adManager).zzblz, zzl.zzd(this.adManager), false));
  }
}
