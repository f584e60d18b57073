package com.google.android.gms.common.api;

import android.os.Parcelable;

import ccc71.parcel.ScopeCreator;

// Stand-in for the services SDK's Scope (constructor and creator only); the app's ScopeCreator reads it.
public class Scope {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<Scope> CREATOR = new ScopeCreator();

    public Scope(int versionCode, String scopeUri) {
    }
}
