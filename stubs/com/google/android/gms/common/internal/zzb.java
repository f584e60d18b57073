package com.google.android.gms.common.internal;

import android.os.Bundle;

import com.google.android.gms.common.Feature;

// Stand-in for a services SDK internal type (its constructor only).
public class zzb {
    public zzb(Bundle extras, Feature[] features) {
    }
}
