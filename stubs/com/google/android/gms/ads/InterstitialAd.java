package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for the ads SDK's interstitial: with no ad network here it never loads, and every load
// ends in "no fill", reported on the main thread.
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }
}
