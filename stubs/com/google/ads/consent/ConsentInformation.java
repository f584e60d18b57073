package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for the consent SDK's ConsentInformation. The consent server cannot be reached here, so the
// location stays unknown and every update fails, reported on the main thread.
public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToUpdateConsentInfo("consent server not reachable"));
    }
}
