/*
 * Robolectric tests of the ad layer: the launcher's placeholder banner and its tap to the help
 * screen, saving the consent answer, the consent listener's outcomes, the two-hour spacing of
 * interstitials with the help screen on no fill, and banner size retries on no fill. Before each
 * test the billing, ads and UI statics are cleared, so ads start uninitialized and nothing is
 * owned; after each, the workers are joined and the shared reset runs. activityWithMainLayout
 * gives a bare activity holding only a layoutMain container, and nextStarted reads the activity's
 * queue of started intents until it finds one for a given class.
 */
package lib3c.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import app.callback.ObjectCallback;
import app.prefs.AppPrefs;
import ccc71.ads2.AdsManager;
import ccc71.ads2.ConsentListener;
import ccc71.billing.InAppPurchases;
import ccc71.bs.R;
import ccc71.bs.TestSupport;
import ccc71.bs.bs_activity;
import ccc71.bs.settings;
import ccc71.ui.UiUtils;

import com.google.ads.consent.ConsentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    @Before
    public void reset() {
        InAppPurchases.inventoryLoaded = false;
        InAppPurchases.billingClient = null;
        InAppPurchases.ownedProducts.clear();
        AdsManager.adsInitialized = false;
        AdsEnabler.bannerFailCount = 0;
        AdsEnabler.interstitialAd = null;
        UiUtils.initialized = false;
    }

    private static Activity activityWithMainLayout() {
        Activity act = Robolectric.setupActivity(Activity.class);
        LinearLayout layoutMain = new LinearLayout(act);
        layoutMain.setId(R.id.layoutMain);
        act.setContentView(layoutMain);
        return act;
    }

    private static Intent nextStarted(Activity act, Class<?> cls) {
        // Every intent read is removed from the queue, including those that do not match; null
        // means the queue ran out first.
        for (Intent intent; (intent = shadowOf(act).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    @Test
    public void launcherShowsThePlaceholderWhoseTapOpensHelp() throws Exception {
        bs_activity act = Robolectric.buildActivity(bs_activity.class).setup().get();
        // The placeholder appears after setup, so the test polls for it before measuring.
        TestSupport.waitFor(() -> act.findViewById(R.id.imgAdView) != null);
        assertSame(act.findViewById(R.id.layoutMain), act.findViewById(R.id.frameLayout).getParent());
        // the banner has room under the stats, inside the window
        View img = act.findViewById(R.id.imgAdView);
        int[] at = new int[2];
        img.getLocationInWindow(at);
        assertTrue(img.getHeight() > 0);
        // The placeholder needs a real height, a top below the window's top, and a bottom within
        // the decor view.
        assertTrue(at[1] > 0 && at[1] + img.getHeight() <= act.getWindow().getDecorView().getHeight());
        assertNotNull(act.findViewById(R.id.adView));
        while (shadowOf(act).getNextStartedActivity() != null) ;
        // The loop before this line emptied the queue, so the settings intent found next comes
        // from this tap.
        act.findViewById(R.id.imgAdView).performClick();
        Intent intent = nextStarted(act, settings.class);
        assertNotNull(intent);
        // ":android:show_fragment" is the value of PreferenceActivity.EXTRA_SHOW_FRAGMENT, so the
        // tap opens settings straight on the help screen.
        assertEquals("lib3c.ui.settings.fragments.lib3c_help_fragment", intent.getStringExtra(":android:show_fragment"));
    }

    @Test
    public void consentAnswerIsSavedAndAdsFollowIt() throws Exception {
        // Set to true first, so that reading false afterwards shows the failed consent request
        // changed it.
        AdsEnabler.personalizedAds = true;
        bs_activity act = Robolectric.buildActivity(bs_activity.class).setup().get();
        // offline, the consent request fails: non-personalized ads
        TestSupport.waitFor(() -> AppPrefs.getString2("eu_consent", null) != null);
        // The answer is stored as the string "false", not as a boolean.
        assertEquals("false", AppPrefs.getString2("eu_consent", null));
        assertEquals(false, AdsEnabler.personalizedAds);
        TestSupport.waitFor(() -> act.findViewById(R.id.adView) != null);
    }

    @Test
    public void consentOutcomes() {
        List<String> answers = new ArrayList<>();
        ConsentListener listener = new ConsentListener(Robolectric.setupActivity(Activity.class), new ObjectCallback() {
            @Override
            public void onChangedWithValue(boolean personalized, Object adFree) {
                // Each consent outcome records one "personalized/adFree" pair.
                answers.add(personalized + "/" + adFree);
            }
        });
        listener.onConsentInfoUpdated(ConsentStatus.PERSONALIZED);
        listener.onConsentInfoUpdated(ConsentStatus.NON_PERSONALIZED);
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN); // the form: it cannot load here
        shadowOf(Looper.getMainLooper()).idle();
        // Three updates give three answers, none ad free, and no consent form is kept after it
        // fails to load.
        assertEquals(Arrays.asList("true/false", "false/false", "false/false"), answers);
        assertNull(AdsManager.consentForm);
    }

    @Test
    public void interstitialAtMostEveryTwoHours() {
        Activity act = activityWithMainLayout();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
        // With no stored time, the first call records the current time and shows no ad.
        AdsEnabler.showInterstitial(act); // the first use starts the clock
        long start = prefs.getLong("lastInterstitialAds", 0);
        assertTrue(start > 0);
        assertNull(AdsEnabler.interstitialAd);

        // Backdates the stored time by two hours plus 1 ms, that is start − 7,200,000 − 1, so the
        // interval has just passed.
        prefs.edit().putLong("lastInterstitialAds", start - 2 * AlarmManager.INTERVAL_HOUR - 1).commit();
        AdsEnabler.showInterstitial(act);
        assertNotNull(AdsEnabler.interstitialAd);
        // Idling delivers the failed load, which clears the ad, opens settings and stores a fresh
        // time, so an immediate further call shows nothing.
        shadowOf(Looper.getMainLooper()).idle();
        // no fill: the help screen instead, and the clock starts again
        assertNull(AdsEnabler.interstitialAd);
        assertNotNull(nextStarted(act, settings.class));
        assertTrue(prefs.getLong("lastInterstitialAds", 0) >= start);
        AdsEnabler.showInterstitial(act);
        assertNull(AdsEnabler.interstitialAd);
    }

    @Test
    @Config(qualifiers = "w600dp-h1000dp-xhdpi")
    public void noFillRetriesThreeTimesWithTheNextSize() {
        Activity act = activityWithMainLayout();
        AdsEnabler.showBanner(act, R.drawable.at_ads, R.drawable.at_ads_large);
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            widths.add(act.findViewById(R.id.adView).getLayoutParams().width);
            // Each sample is followed by 600 ms of looper time, enough for the next retry; five
            // samples cover the first size, the three retries and one step with no retry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // smart banner, BANNER 320 dp, FULL_BANNER 468 dp, full width, then no more retries
        assertEquals(Arrays.asList(1200, 640, 936, 1200, 1200), widths);
        // The retries replace the banner instead of adding views, so layoutMain still has a single
        // child.
        assertEquals(1, ((LinearLayout) act.findViewById(R.id.layoutMain)).getChildCount());
    }
}
