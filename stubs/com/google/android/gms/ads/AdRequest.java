package com.google.android.gms.ads;

import android.os.Bundle;

// Stand-in for the ads SDK's AdRequest. No ad network is reached, so the extras go nowhere.
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
