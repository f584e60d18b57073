package com.google.android.gms.common.api;

import android.app.PendingIntent;

// Stand-in for the services SDK's Status (its constructor only).
public class Status {
    public Status(int versionCode, int statusCode, String statusMessage, PendingIntent pendingIntent) {
    }
}
