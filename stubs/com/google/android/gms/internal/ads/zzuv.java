package com.google.android.gms.internal.ads;

// Stand-in for an ads SDK internal type: it reads the flags of zzza (their defaults: no server here).
public class zzuv {
    public static zzuv zzon() {
        return new zzuv();
    }

    public <T> T zzd(zzza.Flag<T> flag) {
        return flag.value;
    }
}
