/*
 * Starts ads for an activity. The first call runs the mobile ads SDK initialization in a
 * background task and, once it finishes, marks ads initialized and shows the banner and an
 * interstitial. Later calls skip initialization and show a SMART_BANNER-sized banner and an
 * interstitial right away. consentForm is shared with ConsentListener, which sets and clears it.
 */
package ccc71.ads2;

import android.app.Activity;

import ccc71.resources.DrawableIds;
import ccc71.resources.StringIds;
import app.task.BackgroundTask;

import com.google.ads.consent.ConsentForm;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

import lib3c.ads.AdsEnabler;

public class AdsManager {
    /**
     * Set only in onPostExecute, after initialization has completed.
     */
    public static boolean adsInitialized = false;
    public static ConsentForm consentForm = null;

    public static void initAds(final Activity activity) {
        if (!adsInitialized) {
            new BackgroundTask(android.os.Process.THREAD_PRIORITY_BACKGROUND) {
                @Override
                public Object doInBackground(Object[] params) {
                    // Initializes the SDK off the main thread with the app id string resource.
                    MobileAds.initialize(activity, activity.getString(StringIds.text_app_id));
                    return null;
                }

                @Override
                public void onPostExecute(Object result) {
                    // Showing ads waits until initialization has finished.
                    adsInitialized = true;
                    AdsEnabler.showBanner(activity, DrawableIds.at_ads, DrawableIds.at_ads_large);
                    AdsEnabler.showInterstitial(activity);
                }
            }.executeParallel(new Void[0]);
        } else {
            // Already initialized: shows the ads with an explicit SMART_BANNER size.
            AdsEnabler.showBannerOfSize(activity, DrawableIds.at_ads, DrawableIds.at_ads_large, AdSize.SMART_BANNER);
            AdsEnabler.showInterstitial(activity);
        }
    }
}
