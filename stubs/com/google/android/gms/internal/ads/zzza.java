package com.google.android.gms.internal.ads;

// Stand-in for an ads SDK internal type: the flags that the app's files read, with their defaults.
public class zzza {
    public static final Flag<String> zzcpa = new Flag<>("noad://");
    public static final Flag<String> zzcpb = new Flag<>("failed://");
    public static final Flag<String> zzcpc = new Flag<>("loaded://");
    public static final Flag<String> zzcpe = new Flag<>("adtest");
    public static final Flag<Long> zzcpf = new Flag<>(1000L);

    public static final class Flag<T> {
        final T value;

        Flag(T value) {
            this.value = value;
        }
    }
}
