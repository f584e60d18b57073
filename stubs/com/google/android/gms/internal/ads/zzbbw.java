package com.google.android.gms.internal.ads;

// Stand-in for an ads SDK internal listener type.
public interface zzbbw {
    void zzsu();
}
