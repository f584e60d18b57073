package com.google.android.gms.internal.ads;

// Stand-in for an ads SDK internal type wrapping a zzdg.
public class zzdf {
    public zzdf(zzdg signals) {
    }
}
