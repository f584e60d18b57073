/*
 * Every accessor here gives null, the URL unchanged, about:blank or 0, and the setters do nothing.
 */
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.os.RemoteException;
import android.webkit.WebView;

import com.google.android.gms.internal.ads.zzaxl;
import com.google.android.gms.internal.ads.zzdf;
import com.google.android.gms.internal.ads.zzdg;

import java.util.concurrent.Future;

// Stand-in for an ads SDK internal type (the search ad manager): no ad is ever requested here.
public class zzl {
    public interface Listener {
        void onAdFailedToLoad(int errorCode) throws RemoteException;

        void onAdLoaded() throws RemoteException;

        void onAdLeftApplication() throws RemoteException;
    }

    public static Listener zza(zzl manager) {
        return null;
    }

    public static String zza(zzl manager, String url) {
        return url;
    }

    public static void zza(zzl manager, zzdf signals) {
    }

    public static zzdg zzb(zzl manager) {
        return null;
    }

    public static void zzb(zzl manager, String url) {
    }

    public static zzaxl zzc(zzl manager) {
        return null;
    }

    public static Context zzd(zzl manager) {
        return null;
    }

    public static Future<zzdf> zze(zzl manager) {
        return null;
    }

    public static WebView zzf(zzl manager) {
        return null;
    }

    public String zzjy() {
        return "about:blank";
    }

    public String zzjx() {
        return null;
    }

    public void zzbl(int height) {
    }

    public int zzbn(String url) {
        return 0;
    }
}
