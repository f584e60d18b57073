package com.google.android.gms.internal.measurement;

// Stand-in for a services SDK measurement type (a type only).
public class zzz {
}
