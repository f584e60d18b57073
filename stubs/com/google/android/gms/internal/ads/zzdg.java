package com.google.android.gms.internal.ads;

import android.content.Context;
import android.view.MotionEvent;

// Stand-in for an ads SDK internal type (a signal collector): no signal is collected here.
public class zzdg {
    public static zzdg zza(String version, Context context, boolean background) {
        return new zzdg();
    }

    public void zzb(MotionEvent event) {
    }
}
