package com.google.android.gms.common;

// Stand-in for a services SDK internal type (a type only).
public class zzk {
}
