/*
 * Waits in the background for the Future from zzl.zze and stores its zzdf through zzl.zza. It then
 * takes a URL from zzjx and, on the UI thread, loads it into the object zzl.zzf returns, if both
 * are non-null.
 */
package ccc71.ads;

import android.os.AsyncTask;

import com.google.android.gms.ads.internal.zzl;
import com.google.android.gms.internal.ads.zzaxi;
import com.google.android.gms.internal.ads.zzdf;
import com.google.android.gms.internal.ads.zzuv;
import com.google.android.gms.internal.ads.zzza;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class UrlFetchTask
  extends AsyncTask<Void, Void, String>
{
  public final zzl adManager;
  
  /**
   * The AdWebViewClient argument is not kept.
   */
  public UrlFetchTask(zzl paramzzl, AdWebViewClient paramAdWebViewClient)
  {
    this.adManager = paramzzl;
  }
  
  @Override
  public final String doInBackground(Void... paramVarArgs)
  {
    try
    {
      Future localFuture = zzl.zze(this.adManager);
      // The wait is capped by a configured number of milliseconds; on timeout, interruption or
      // failure the error is logged and a URL is still returned.
      zzl.zza(this.adManager, (zzdf)localFuture.get(zzuv.zzon().zzd(zzza.zzcpf).longValue(), TimeUnit.MILLISECONDS));
    }
    catch (InterruptedException | ExecutionException | TimeoutException localException)
    {
      zzaxi.zzd("", localException);
    }
    return this.adManager.zzjx();
  }
  
  @Override
  public final void onPostExecute(String paramString)
  {
    if (zzl.zzf(this.adManager) != null && paramString != null) {
      zzl.zzf(this.adManager).loadUrl(paramString);
    }
  }
}
