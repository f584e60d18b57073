package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

// Stand-in for an ads SDK internal type: the main-thread handler.
public class zzaul {
    public static final Handler zzdsu = new Handler(Looper.getMainLooper());
}
