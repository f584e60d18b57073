package com.google.android.gms.internal.ads;

// Stand-in for an ads SDK internal type: its version text.
public class zzaxl {
    public String zzblz;
}
