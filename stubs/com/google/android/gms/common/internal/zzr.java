package com.google.android.gms.common.internal;

// Stand-in for a services SDK internal type (its constructor only).
public class zzr {
    public zzr(int value) {
    }
}
