package com.google.android.gms.internal.ads;

// Stand-in for an ads SDK internal type: a finished result.
public class zzddi {
    public final Object value;

    public zzddi(Object value) {
        this.value = value;
    }
}
