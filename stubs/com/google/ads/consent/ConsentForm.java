package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

// Stand-in for the consent SDK's form. Its page cannot be fetched here, so loading fails and the form
// is never ready to show; both are reported to the listener on the main thread.
public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        report("consent form could not be loaded");
    }

    public void show() {
        report("consent form is not ready to be displayed");
    }

    private void report(String error) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormError(error));
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
