/*
 * Turns a consent-status update into one callback with two flags. Outside the EEA, or with a
 * status other than UNKNOWN or NON_PERSONALIZED, it reports (true, false). NON_PERSONALIZED, a
 * failed update, a form error or a failure to build or show the form reports (false, false). An
 * UNKNOWN status inside the EEA builds a consent form, stores it in AdsManager.consentForm, loads
 * it and shows it once loaded. Closing the form reports (false, true) when the user prefers
 * ad-free, and otherwise maps the chosen status the same way.
 */
package ccc71.ads2;

import android.content.Context;
import android.util.Log;

import app.callback.ObjectCallback;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public final class ConsentListener implements ConsentInfoUpdateListener {
    /**
     * Context used for consent information and for building the form.
     */
    public final Context context;
    /**
     * Receives the outcome as two booleans through onChangedWithValue.
     */
    public final ObjectCallback callback;

    public ConsentListener(Context context, ObjectCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // User's consent status successfully updated.
        if (ConsentInformation.getInstance(this.context).isRequestLocationInEeaOrUnknown()) {
            if (consentStatus == ConsentStatus.UNKNOWN) {
                URL privacyUrl = null;
                try {
                    privacyUrl = new URL("https://privacy.example/android/?q=node/913");
                } catch (MalformedURLException e) {
                    Log.e("app.ads", "Failed to get privacy URL", e);
                }
                try {
                    // The form offers both the personalized and the non-personalized choice. It is
                    // kept in the shared static field so the listener methods can show and release
                    // it.
                    AdsManager.consentForm = new ConsentForm.Builder(this.context, privacyUrl)
                            .withListener(new ConsentFormListener() {
                                @Override
                                public void onConsentFormLoaded() {
                                    // Consent form loaded successfully.
                                    try {
                                        // The null check covers the field having been cleared
                                        // between building and loading.
                                        if (AdsManager.consentForm != null) {
                                            AdsManager.consentForm.show();
                                        }
                                    } catch (Exception e) {
                                        // If showing throws, the form is dropped and
                                        // non-personalized ads are reported.
                                        AdsManager.consentForm = null;
                                        callback.onChangedWithValue(false, false);
                                    }
                                }

                                @Override
                                public void onConsentFormOpened() {
                                    // Consent form was displayed.
                                }

                                @Override
                                public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                    // Consent form was closed.
                                    if (userPrefersAdFree) {
                                        callback.onChangedWithValue(false, true);
                                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                        callback.onChangedWithValue(false, false);
                                    } else {
                                        callback.onChangedWithValue(true, false);
                                    }
                                    // The form is released once closed.
                                    AdsManager.consentForm = null;
                                }

                                @Override
                                public void onConsentFormError(String errorDescription) {
                                    // Consent form error.
                                    Log.e("app.ads", "Failed to open consent form: " + errorDescription);
                                    callback.onChangedWithValue(false, false);
                                    AdsManager.consentForm = null;
                                }
                            })
                            .withPersonalizedAdsOption()
                            .withNonPersonalizedAdsOption()
                            .build();
                    // Loading is asynchronous, and the form is shown from onConsentFormLoaded. A
                    // failure while building or loading reports (false, false).
                    AdsManager.consentForm.load();
                } catch (Exception e) {
                    // never mind, don't crash here
                    callback.onChangedWithValue(false, false);
                }
            } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                callback.onChangedWithValue(false, false);
            } else {
                callback.onChangedWithValue(true, false);
            }
        } else {
            callback.onChangedWithValue(true, false);
        }
    }

    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
        // User's consent status failed to update.
        Log.w("app.ads", "Cannot get consent status: " + errorDescription);
        // A failed status update reports (false, false).
        callback.onChangedWithValue(false, false);
    }
}
