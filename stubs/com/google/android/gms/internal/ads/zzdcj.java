package com.google.android.gms.internal.ads;

// Stand-in for an ads SDK internal type: an asynchronous function.
public interface zzdcj {
    zzddi zzf(Object input) throws Exception;
}
