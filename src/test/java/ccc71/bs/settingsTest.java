/*
 * Robolectric tests for the settings activity: its list of headers, and the theme, colour and
 * general screens, driven through the preferences' own listeners and dialogs and checked against
 * what AppPrefs reads back. Before each test the shared static state and the cached colours are
 * cleared and purchases are loaded and awaited, so every screen opens in the same unpaid state.
 * open() starts the activity on a single fragment and returns it; find, pick and latestAlert are
 * shared helpers, and loadPurchases is also used by FolderPickerCallbackTest. After each test the
 * workers are joined and the main looper idled.
 */
package ccc71.bs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;

import app.dialog.ConfirmDialog;
import app.model.Confirmation;
import app.model.ResourceIds;
import app.model.StyleRes;
import app.model.ViewIds;
import app.prefs.AppPrefs;
import app.storage2.StoragePaths;
import ccc71.billing.InAppPurchases;
import ccc71.ui.UiUtils;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.activities.lib3c_translate;
import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;
import lib3c.ui.settings.fragments.lib3c_general_fragment;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.fragments.lib3c_theme_colors_fragment;
import lib3c.ui.settings.fragments.lib3c_theme_fragment;
import lib3c.ui.settings.prefs.lib3c_list_preference;
import lib3c.ui.settings.prefs.lib3c_switch_preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class settingsTest {
    /**
     * JUnit makes a new instance for each test, so this field holds that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        TestSupport.reset();
        // Cached colours are cleared so that the colour getters do not give back values from a
        // previous test.
        AppPrefs.usageColor = AppPrefs.userColor = AppPrefs.systemColor = AppPrefs.kernelColor = null;
        // The loaded flag and the owned products are cleared first; otherwise loadPurchases would
        // see a flag left true and return before any new load.
        InAppPurchases.inventoryLoaded = false;
        InAppPurchases.ownedProducts.clear();
        loadPurchases();
    }

    /** A task's last message is shown here, not in the next test's application. */
    @After
    public void finishTasks() throws Exception {
        TestSupport.joinWorkers();
        // Idling after the join runs the messages that the finished tasks posted, while this
        // test's application is still current.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unpaid, as the billing stand-in answers; loaded first so that no screen recreates itself. */
    public static void loadPurchases() {
        InAppPurchases.checkPurchases(RuntimeEnvironment.getApplication(), null);
        // Returns only when checkPurchases has set inventoryLoaded, or fails after ten seconds.
        TestSupport.waitFor(() -> InAppPurchases.inventoryLoaded);
    }

    /** Starts the settings activity on one screen, as AdsEnabler and the easy button do. */
    public static <T extends Fragment> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), settings.class);
        // EXTRA_SHOW_FRAGMENT makes PreferenceActivity show that fragment in place of the header
        // list; the fragment is then looked up by type, and an AssertionError is thrown if none
        // matches.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, screen.getName());
        settings activity = Robolectric.buildActivity(settings.class, intent).setup().get();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (screen.isInstance(f)) return screen.cast(f);
        }
        throw new AssertionError(screen + " not shown");
    }

    static Preference find(PreferenceFragment screen, int key) {
        // Preferences are keyed by strings, so the resource id is first resolved through the
        // fragment.
        return screen.findPreference(screen.getString(key));
    }

    /** What the framework does when the user picks a list entry. */
    static void pick(ListPreference pref, String value) {
        Preference.OnPreferenceChangeListener l = pref.getOnPreferenceChangeListener();
        // The listener can veto by returning false, and then the value is not stored; that is how
        // the locked-setting test sees its picks ignored, for example pick(size, "6") while unpaid
        // still leaves the font size at 16.
        if (l == null || l.onPreferenceChange(pref, value)) pref.setValue(value);
    }

    static AlertDialog latestAlert() {
        // Takes the latest dialog of any kind; the test fails on the null check if none was shown,
        // and with a ClassCastException if it is not an AlertDialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return (AlertDialog) d;
    }

    @Test
    public void startsWithAppHeadersAndSupport() {
        settings activity = Robolectric.buildActivity(settings.class).setup().get();
        List<String> fragments = new ArrayList<>();
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            // Each header names its fragment class, collected in the adapter's order.
            fragments.add(((PreferenceActivity.Header) activity.getListAdapter().getItem(i)).fragment);
        }
        assertTrue(fragments.contains(lib3c_general_fragment.class.getName()));
        assertTrue(fragments.contains(lib3c_theme_fragment.class.getName()));
        assertTrue(fragments.contains(lib3c_theme_colors_fragment.class.getName()));
        assertTrue(fragments.contains(lib3c_base_notification_fragment.class.getName()));
        // the support header is last; the in-app one needs a licence, which nothing grants here
        assertEquals(lib3c_help_fragment.class.getName(), fragments.get(fragments.size() - 1));
        // The help header must appear exactly once.
        assertEquals(1, fragments.stream().filter(lib3c_help_fragment.class.getName()::equals).count());

        assertTrue(activity.isValidFragment(lib3c_general_fragment.class.getName()));
        // Only the app's own screens are accepted: the plain Fragment class and a null name are
        // both refused.
        assertFalse(activity.isValidFragment(Fragment.class.getName()));
        assertFalse(activity.isValidFragment(null));
    }

    @Test
    public void lightThemeSwitchStoresColoursAndRefreshesTheme() {
        lib3c_theme_fragment screen = open(lib3c_theme_fragment.class);
        // Kept so that the test can wait until this activity is no longer running, which shows the
        // theme change recreated the screen.
        settings before = (settings) screen.getActivity();
        assertTrue(AppPrefs.isLightTheme());

        ((lib3c_switch_preference) find(screen, ResourceIds.PREFSKEY_LIGHT_THEME)).onCheckedChanged(null, false);

        // The switch handler is called with a null button; the test polls until the stored theme
        // is dark and the old activity has left the running list, because the recreation happens
        // after the call returns.
        TestSupport.waitFor(() -> !AppPrefs.isLightTheme() && lib3c_activity_control.instance.runningActivities.stream().noneMatch(a -> a == before));
        assertEquals(StyleRes.AT_Theme_Dark, UiUtils.getThemeId());
        // Switching to dark must also store the dark colour set; the log warning colour is stored
        // as a string, so it is compared as text.
        assertEquals(0xFF6060FF, AppPrefs.getUserColor());
        assertEquals(0xFFFF6060, AppPrefs.getKernelColor());
        assertEquals("#FFFFC060", AppPrefs.getPrefs().getString(app.getString(ResourceIds.PREFSKEY_LOG_WARN_COLOR), null));
    }

    @Test
    public void advancedThemingStaysLockedWhenUnpaid() {
        lib3c_theme_fragment screen = open(lib3c_theme_fragment.class);
        ListPreference size = (ListPreference) find(screen, ResourceIds.PREFSKEY_FONT_SIZE);
        // While unpaid, the title of a locked option ends with the locked label.
        assertTrue(size.getTitle().toString().endsWith(app.getString(ResourceIds.locked)));

        pick(size, "6");
        pick((ListPreference) find(screen, ResourceIds.PREFSKEY_MAIN_BUTTONS), "2");

        // The cached font size is dropped so that getFontSize reads what is stored; 16 shows the
        // vetoed "6" was never saved, and the main-buttons value likewise stays "-1".
        AppPrefs.fontSize = null;
        assertEquals(16f, AppPrefs.getFontSize(), 0);
        assertEquals("-1", AppPrefs.getPrefs().getString(app.getString(ResourceIds.PREFSKEY_MAIN_BUTTONS), null));
        // the usage colour is free
        assertFalse(find(screen, ResourceIds.PREFSKEY_USAGE_COLOR).getTitle().toString().endsWith(app.getString(ResourceIds.locked)));
    }

    @Test
    public void colourResetGivesThemeDefault() {
        // A custom kernel colour is stored before opening, so the summary's first character must
        // carry a span in that colour.
        AppPrefs.setKernelColor(app, 0xFF123456);
        lib3c_theme_colors_fragment screen = open(lib3c_theme_colors_fragment.class);
        Preference kernel = find(screen, ResourceIds.PREFSKEY_KERNEL_COLOR);
        assertEquals(0xFF123456, ((Spanned) kernel.getSummary()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());

        kernel.getOnPreferenceClickListener().onPreferenceClick(kernel);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The middle button of the picker dialog resets to the theme's default colour.
        picker.findViewById(ViewIds.button_middle).performClick();

        assertEquals("#FF2DAD00", AppPrefs.getPrefs().getString(app.getString(ResourceIds.PREFSKEY_KERNEL_COLOR), null));
        assertEquals(0xFF2DAD00, ((Spanned) kernel.getSummary()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // The getter is polled rather than asserted at once, letting posted work run before it
        // must match the stored default.
        TestSupport.waitFor(() -> AppPrefs.getKernelColor() == 0xFF2DAD00);
    }

    @Test
    public void generalScreenStoresWhatAppPrefsReads() {
        lib3c_general_fragment screen = open(lib3c_general_fragment.class);
        // the list's own dialog, as a tap opens it
        lib3c_list_preference temperature = (lib3c_list_preference) find(screen, ResourceIds.PREFSKEY_TEMPERATURE);
        // onClick opens the preference's own list dialog; tapping row 1 picks Fahrenheit, and the
        // idle runs the dismissal that the tap posted.
        temperature.onClick();
        ListView list = ((AlertDialog) temperature.dialog).getListView();
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(temperature.dialog.isShowing());
        // 25 °C formats as 25 × 9 / 5 + 32 = 77.0 °F once Fahrenheit is stored.
        assertEquals("77.0°F", AppPrefs.formatTemperature(app, 25));

        Preference help = find(screen, ResourceIds.PREFSKEY_LANGUAGE_HELP);
        help.getOnPreferenceClickListener().onPreferenceClick(help);
        assertEquals(lib3c_translate.class.getName(), shadowOf(screen.getActivity()).getNextStartedActivity().getComponent().getClassName());

        AppPrefs.setStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", "-3");
        Preference navBar = find(screen, ResourceIds.PREFSKEY_RESET_NAV_BAR);
        navBar.getOnPreferenceClickListener().onPreferenceClick(navBar);
        // Resetting the navigation bar removes the hidden-items key instead of storing an empty
        // value.
        assertNull(AppPrefs.getPrefs().getString("PREFS.NAV.BAR.HIDDEN.ITEMS", null));

        // a new language is stored, applied, and the screens are recreated in it
        pick((ListPreference) find(screen, ResourceIds.PREFSKEY_LANGUAGE), "fr");
        // The old activity detaches when the screen is recreated, so a null activity together with
        // the stored "fr" marks the switch; the extra 100 ms of looper time then lets delayed
        // posts apply the locale to the configuration.
        TestSupport.waitFor(() -> screen.getActivity() == null && "fr".equals(AppPrefs.getLanguage(app)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void resetConfirmationsClearsStoredAnswersOnlyWhenConfirmed() {
        // A stored answer is saved first, so that both a kept key and a removed key can be
        // observed.
        ConfirmDialog.saveAskPreference(Confirmation.MOVE_APP_DATA, true);
        lib3c_general_fragment screen = open(lib3c_general_fragment.class);
        Preference reset = find(screen, ResourceIds.PREFSKEY_RESET_YES_NO);

        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        // Cancelling must leave the stored answer, keyed "YesNo_Ask_" plus the confirmation's
        // ordinal.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPrefs.getPrefs().contains("YesNo_Ask_" + Confirmation.MOVE_APP_DATA.ordinal()));

        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the key is polled until it is gone, since it may be removed after the
        // click returns.
        TestSupport.waitFor(() -> !AppPrefs.getPrefs().contains("YesNo_Ask_" + Confirmation.MOVE_APP_DATA.ordinal()));
    }

    @Test
    public void appDataLocationMovesOrRestoresOnCancel() {
        // The data directory before any change, used to check that cancelling leaves it unchanged.
        String first = AppPrefs.getDataDirectory(app);
        lib3c_general_fragment screen = open(lib3c_general_fragment.class);
        ListPreference location = (ListPreference) find(screen, ResourceIds.PREFSKEY_APP_DATA);
        String previous = location.getValue();

        // a custom folder opens the picker; cancelling it keeps the previous choice
        pick(location, "2");
        // Cancelling the folder picker must restore the list value, the stored string and the data
        // directory.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(previous, location.getValue());
        assertEquals(previous, AppPrefs.getPrefs().getString(app.getString(ResourceIds.PREFSKEY_APP_DATA), null));
        assertEquals(first, AppPrefs.getDataDirectory(app));

        // the storage root asks to move the data there and then uses it
        pick(location, "1");
        // The move confirmation is still open, yet the data directory already reads the storage
        // root with "/at/" appended.
        assertTrue(latestAlert().isShowing());
        assertEquals(StoragePaths.getStorageDir(app).getPath() + "/at/", AppPrefs.getDataDirectory(app));
    }
}
