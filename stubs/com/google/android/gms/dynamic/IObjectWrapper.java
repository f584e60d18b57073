package com.google.android.gms.dynamic;

import android.os.IInterface;

// Stand-in for the services SDK's IObjectWrapper (a type only).
public interface IObjectWrapper extends IInterface {
}
