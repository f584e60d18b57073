/*
 * Base preference-header screen for the app's settings. It sets the theme and loads in-app
 * purchases before creating the screen, and registers itself with lib3c_activity_control in
 * onStart, onStop and onDestroy so ThemeRefreshTask can find and recreate it. The lock helpers tag
 * a preference title as locked and wrap its change listener so a change goes through the in-app
 * purchase prompt first. The header list adds in-app and support entries, and fragment loading is
 * limited to a fixed set plus those declared in the provider's header resource.
 * themeChangeListener starts a ThemeRefreshTask whenever a bound preference changes.
 */
package app.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import ccc71.billing.InAppPurchases;
import app.callback.StateListenerBase;
import app.report.CommonUtils;
import app.dialog.InAppDialog;
import app.host.ContextHost;
import ccc71.license.LicenseChecker;
import ccc71.preferences.ThemedPreferenceActivity;
import app.prefs.AppPrefs;
import ccc71.ui.UiUtils;
import app.model.AttrRes;
import app.model.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;
import lib3c.ui.settings.fragments.lib3c_general_fragment;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.fragments.lib3c_theme_colors_fragment;
import lib3c.ui.settings.fragments.lib3c_theme_fragment;

@SuppressWarnings("deprecation")
public class ThemedSettingsActivity extends ThemedPreferenceActivity implements ContextHost {
    /**
     * Passed to the permission-result handler.
     */
    public StateListenerBase settingsState;
    /**
     * Checkbox that is unchecked again when a permission request is not accepted.
     */
    public CheckBoxPreference permissionPref;

    private final SparseArray<CompoundButton> checkBoxes2 = new SparseArray<>();

    /**
     * Accepts every change and starts a theme refresh.
     */
    public final Preference.OnPreferenceChangeListener themeChangeListener = (preference, val) -> {
        applyTheme();
        return true;
    };

    /**
     * Looks up the preference by the text of its key resource and keeps its existing change
     * listener, so the locking wrapper still calls it after a purchase.
     */
    public void lockById(PreferenceScreen prefs, int prefId, String feature) {
        Preference pref = prefs.findPreference(getResources().getText(prefId));
        lockByIdWithListener(prefs, prefId, feature, (pref == null ? null : pref.getOnPreferenceChangeListener()));
    }

    public void lockByIdWithListener(PreferenceScreen prefs, int prefId, String feature, Preference.OnPreferenceChangeListener listener) {
        Preference pref = prefs.findPreference(getResources().getText(prefId));
        // A key that is not on this screen is ignored.
        if (pref == null) return;
        lockPreference(pref, feature, listener);
    }

    public void applyTheme() {
        // Runs the theme refresh in parallel with other tasks.
        new ThemeRefreshTask(this).executeParallel(new Void[0]);
    }

    public void lockPreference(final Preference pref, final String feature, final Preference.OnPreferenceChangeListener listener) {
        // A null feature leaves the preference unlocked and its listener untouched.
        if (feature == null) return;
        addLockedTitle(pref, feature);
        // The new listener accepts a change only if the in-app prompt returns true, then defers to
        // the original listener when there is one. Locking the same preference twice wraps the
        // listener twice.
        pref.setOnPreferenceChangeListener((preference, newValue) -> {
            if (InAppDialog.showInAppPrompt(ThemedSettingsActivity.this, feature)) {
                if (listener != null)
                    return listener.onPreferenceChange(preference, newValue);
                return true;
            }
            return false;
        });
    }

    public void addLockedTitle(Preference pref, String feature) {
        final String title = pref.getTitle().toString();
        final String lockedString = pref.getContext().getString(ResourceIds.locked);
        // The suffix check keeps repeated locking from appending the locked text more than once.
        // The text is added only while the feature is still locked.
        if (!title.endsWith(lockedString)) {
            if (InAppPurchases.isLocked(ThemedSettingsActivity.this, feature))
                pref.setTitle(title + " " + lockedString);
        }
    }

    @Override
    public boolean isMultiPane() {
        // Uses onIsMultiPane and logs it next to the superclass result.
        boolean pane = super.onIsMultiPane();
        Log.w("app.ui.settings", "isMultiPane() = " + pane + " vs " + super.isMultiPane());
        return pane;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the handler does not accept the result, the linked checkbox is unchecked so it does
        // not show a permission that was not granted.
        if (!CommonUtils.handlePermissionResult(this, grantResults, permissions, settingsState)) {
            if (permissionPref != null) permissionPref.setChecked(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set the theme
        setTheme(UiUtils.getThemeId());
        // init
        UiUtils.initActivity(this);
        // load purchases if not loaded yet
        if (!InAppPurchases.inventoryLoaded)
            InAppPurchases.checkPurchases(getApplicationContext(), available -> recreate());
        // show the settings
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Takes this activity off the controller's stopped list and resets in-app purchase state.
        lib3c_activity_control.removeStopped(this);
        InAppPurchases.reset();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Marks it stopped so a theme refresh still recreates it while it is in the background.
        lib3c_activity_control.markStopped(this);
    }

    @Override
    public boolean onIsMultiPane() {
        return super.onIsMultiPane();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers it as running for the theme refresh.
        lib3c_activity_control.addRunning(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        UiUtils.showPendingDialogs(this);
    }

    @Override
    @SuppressLint("PrivateResource")
    public void setContentView(int layoutResID) {
        // Inflates through the appcompat delegate, then sets the action bar title, home-as-up and
        // title display, and a background in the usage colour.
        getDelegate().setContentView(layoutResID);
        ActionBar bars = getSupportActionBar();
        if (bars != null) {
            bars.setTitle(getTitle());
            bars.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            bars.setBackgroundDrawable(new ColorDrawable(AppPrefs.getUsageColorAlpha()));
        }
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Five built-in fragments are always allowed.
        if (lib3c_theme_fragment.class.getName().equals(fragmentName)) {
            return true;
        }
        if (lib3c_theme_colors_fragment.class.getName().equals(fragmentName)) {
            return true;
        }
        if (lib3c_help_fragment.class.getName().equals(fragmentName)) {
            return true;
        }
        if (lib3c_general_fragment.class.getName().equals(fragmentName)) {
            return true;
        }
        if (lib3c_base_notification_fragment.class.getName().equals(fragmentName)) {
            return true;
        }
        // A null name is rejected only after the fixed checks, because equals(null) is false for
        // each of them.
        if (fragmentName == null) {
            return false;
        }
        // Other fragments are allowed only if a header in the provider's header resource names
        // them. A header id of 0 allows none.
        int headerId = UiUtils.getAppSettingsProvider().getHeaderId();
        if (headerId != 0) {
            List<Header> headers = new ArrayList<>();
            loadHeadersFromResource(headerId, headers);
            for (Header header : headers) {
                if (fragmentName.equals(header.fragment)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        String action = null;
        if (getIntent() != null) {
            action = getIntent().getAction();
        }
        // Headers are built when multi-pane, when headers already exist, or when the intent action
        // is null, empty or MAIN.
        if (isMultiPane() || hasHeaders() || action == null || action.length() == 0 || action.equals(Intent.ACTION_MAIN)) {
            if (UiUtils.getAppSettingsProvider().getHeaderId() != 0) {
                loadHeadersFromResource(UiUtils.getAppSettingsProvider().getHeaderId(), target);
            }
            // The in-app header appears only when products exist, pro is not unlocked and the app
            // is licensed. It opens the help fragment with the inapp argument set to true.
            if (InAppPurchases.getProducts().getAllIDs().length != 0 && !InAppPurchases.isProUnlocked(this) && LicenseChecker.isLicensed(this)) {
                Bundle args = new Bundle();
                args.putBoolean("inapp", true);
                UiUtils.addPreferenceHeader(target, ResourceIds.prefs_inapp_title, ResourceIds.prefs_inapp_summary, UiUtils.resolveThemeAttr(this, AttrRes.prefs_enable), lib3c_help_fragment.class.getName(), args);
            }
            // The support header is added whenever the header branch runs.
            UiUtils.addPreferenceHeader(target, ResourceIds.prefs_title_support, ResourceIds.prefs_summary_support, UiUtils.resolveThemeAttr(this, AttrRes.menu_help), lib3c_help_fragment.class.getName(), null);
        }
        super.onBuildHeaders(target);
    }

    @Override
    public void addCallback(StateListenerBase state) {
    }

    @Override
    public void load() {
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // A nested PreferenceScreen opens in its own dialog, which gets a new drawable from the
        // activity window background's ConstantState so both windows match.
        if ((preference != null) && (preference instanceof PreferenceScreen)) {
            PreferenceScreen screen = (PreferenceScreen) preference;
            if (screen.getDialog() != null) {
                Window window = screen.getDialog().getWindow();
                if (window != null) {
                    Drawable.ConstantState ds = this.getWindow().getDecorView().getBackground().getConstantState();
                    if (ds != null)
                        window.getDecorView().setBackgroundDrawable(ds.newDrawable());
                }
            }
        }
        // Always returns false after the superclass handles the click.
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            // Exceptions thrown by the default back handling are swallowed.
            super.onBackPressed();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        // The action bar home button behaves like back.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
