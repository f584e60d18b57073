package com.google.android.gms.internal.ads;

// Stand-in for an ads SDK internal type: makes finished results.
public class zzdcy {
    public static zzddi zzah(Object value) {
        return new zzddi(value);
    }
}
