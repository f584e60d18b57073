package ccc71.ads;

import android.os.RemoteException;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.internal.zzl;
import com.google.android.gms.internal.ads.zzaxi;
import com.google.android.gms.internal.ads.zzuv;
import com.google.android.gms.internal.ads.zzza;

public final class AdWebViewClient
  extends WebViewClient
{
  public final zzl adManager;
  
  public AdWebViewClient(zzl paramzzl)
  {
    this.adManager = paramzzl;
  }
  
  @Override
  public final void onReceivedError(WebView paramWebView, WebResourceRequest paramWebResourceRequest, WebResourceError paramWebResourceError)
  {
    // Any page error is reported as failure code 0; a RemoteException from the listener is only
    // logged.
    if (zzl.zza(this.adManager) != null) {
      try
      {
        zzl.zza(this.adManager).onAdFailedToLoad(0);
        return;
      }
      catch (RemoteException localRemoteException)
      {
        zzaxi.zze("#007 Could not call remote method.", localRemoteException);
      }
    }
  }
  
  @Override
  public final boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
  {
    // A prefix match lets the WebView load the URL itself; every later branch returns true and
    // blocks the load.
    if (paramString.startsWith(this.adManager.zzjy())) {
      return false;
    }
    if (paramString.startsWith(zzuv.zzon().zzd(zzza.zzcpa)))
    {
      if (zzl.zza(this.adManager) != null) {
        try
        {
          zzl.zza(this.adManager).onAdFailedToLoad(3);
        }
        catch (RemoteException localRemoteException)
        {
          zzaxi.zze("#007 Could not call remote method.", localRemoteException);
        }
      }
      this.adManager.zzbl(0);
      return true;
    }
    if (paramString.startsWith(zzuv.zzon().zzd(zzza.zzcpb)))
    {
      if (zzl.zza(this.adManager) != null) {
        try
        {
          zzl.zza(this.adManager).onAdFailedToLoad(0);
        }
        catch (RemoteException localRemoteException)
        {
          zzaxi.zze("#007 Could not call remote method.", localRemoteException);
        }
      }
      this.adManager.zzbl(0);
      return true;
    }
    if (paramString.startsWith(zzuv.zzon().zzd(zzza.zzcpc)))
    {
      if (zzl.zza(this.adManager) != null) {
        try
        {
          zzl.zza(this.adManager).onAdLoaded();
        }
        catch (RemoteException localRemoteException)
        {
          zzaxi.zze("#007 Could not call remote method.", localRemoteException);
        }
      }
      // The value passed to zzbl here comes from the URL through zzbn, while both failure branches
      // pass 0.
      this.adManager.zzbl(this.adManager.zzbn(paramString));
      return true;
    }
    if (paramString.startsWith("gmsg://")) {
      return true;
    }
    if (zzl.zza(this.adManager) != null) {
      try
      {
        zzl.zza(this.adManager).onAdLeftApplication();
      }
      catch (RemoteException localRemoteException)
      {
        zzaxi.zze("#007 Could not call remote method.", localRemoteException);
      }
    }
    // Remaining URLs are rewritten through zzl.zza and passed to zzl.zzb instead of loading in
    // this WebView.
    paramString = zzl.zza(this.adManager, paramString);
    zzl.zzb(this.adManager, paramString);
    return true;
  }
}
