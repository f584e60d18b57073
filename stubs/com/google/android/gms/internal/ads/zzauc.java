package com.google.android.gms.internal.ads;

// Stand-in for an ads SDK internal type: a task whose work is zzsx().
public abstract class zzauc {
    public abstract void zzsx();
}
