package com.google.android.gms.ads;

// Stand-in for the ads SDK's AdListener: callbacks that do nothing unless overridden.
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
