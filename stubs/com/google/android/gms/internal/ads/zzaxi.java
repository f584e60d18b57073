package com.google.android.gms.internal.ads;

import android.util.Log;

// Stand-in for the ads SDK's internal logger.
public class zzaxi {
    public static void zze(String msg, Throwable error) {
        Log.e("Ads", msg, error);
    }

    public static void zzd(String msg, Throwable error) {
        Log.d("Ads", msg, error);
    }
}
