package lib3c.ui.settings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import app.base.ThemedSettingsActivity;
import app.dialog.ConfirmDialog;
import app.model.Confirmation;
import app.model.MiscRes;
import app.model.ResourceIds;
import app.navbar.NavBarAdapter;
import app.prefs.AppPrefs;
import app.report.CommonUtils;
import app.storage2.StoragePaths;
import ccc71.browse.FolderPicker;
import ccc71.settings.FolderPickerCallback;
import ccc71.settings.GeneralClickListener;
import ccc71.settings.ResetPermissionsTask;
import ccc71.ui.UiUtils;

import lib3c.ui.settings.activities.lib3c_translate;

/**
 * General settings: language and translation help, temperature unit, app data location and the
 * two resets (remembered answers, navigation bar).
 */
@SuppressWarnings("deprecation")
public class lib3c_general_fragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(MiscRes.at_hcs_general);

        final ThemedSettingsActivity activity = (ThemedSettingsActivity) getActivity();
        if (activity == null) return;
        PreferenceScreen prefs = getPreferenceScreen();

        // A new language is applied at once, then the theme refresh recreates the screens in it.
        Preference pref = prefs.findPreference(getString(ResourceIds.PREFSKEY_LANGUAGE));
        if (pref != null) {
            pref.setOnPreferenceChangeListener((p, newValue) -> {
                UiUtils.setLanguage(activity, (String) newValue);
                activity.applyTheme();
                return true;
            });
        }

        GeneralClickListener clickListener = new GeneralClickListener(activity);
        pref = prefs.findPreference(getString(ResourceIds.PREFSKEY_LANGUAGE_HELP));
        if (pref != null) pref.setOnPreferenceClickListener(clickListener);
        pref = prefs.findPreference(getString(ResourceIds.PREFSKEY_RESET_NAV_BAR));
        if (pref != null) pref.setOnPreferenceClickListener(clickListener);

        // Every remembered yes/no answer is cleared once the user confirms.
        pref = prefs.findPreference(getString(ResourceIds.PREFSKEY_RESET_YES_NO));
        if (pref != null) {
            pref.setOnPreferenceClickListener(p -> {
                new ConfirmDialog(activity, Confirmation.RESET_YESNO, ResourceIds.text_reset_yes_no_confirmation, confirmed -> {
                    if (confirmed)
                        new ResetPermissionsTask(this, activity).executeParallel(new Void[0]);
                });
                return true;
            });
        }

        pref = prefs.findPreference(getString(ResourceIds.PREFSKEY_APP_DATA));
        if (pref != null) pref.setOnPreferenceChangeListener(new DataDirClickListener(activity, pref));
    }

    /**
     * Clicks on the translation help and on the navigation bar reset.
     */
    public static void handlePreferenceClick(ThemedSettingsActivity activity, Preference preference) {
        String key = preference.getKey();
        if (activity.getString(ResourceIds.PREFSKEY_LANGUAGE_HELP).equals(key)) {
            activity.startActivity(new Intent(activity, lib3c_translate.class));
        } else if (activity.getString(ResourceIds.PREFSKEY_RESET_NAV_BAR).equals(key)) {
            NavBarAdapter.resetPrefs();
            CommonUtils.showMessageRes(activity, ResourceIds.text_op_success, false);
        }
    }

    /**
     * A new app data location: "0" is Android/data/<package>, "1" the app folder at the storage
     * root, "2" a folder picked by the user. The chosen folder goes to FolderPickerCallback, which
     * offers to move the data there and stores it as the data directory.
     */
    public static class DataDirClickListener implements Preference.OnPreferenceChangeListener {
        public final ThemedSettingsActivity context;
        public final Preference preference;

        public DataDirClickListener(ThemedSettingsActivity context, Preference preference) {
            this.context = context;
            this.preference = preference;
        }

        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {
            DataDirPicker picker = new DataDirPicker(this, ((ListPreference) preference).getValue(), AppPrefs.getDataDirectory(context));
            if ("2".equals(newValue)) {
                picker.show();
            } else {
                String storage = StoragePaths.getStorageDir(context).getPath();
                String folder = "0".equals(newValue) ? "/Android/data/" + context.getPackageName() : '/' + AppPrefs.getAppFolder(context);
                picker.callback.onSelected(CommonUtils.createFileHandle(storage + folder));
            }
            return true;
        }

        /**
         * Opens the folder picker at the current data directory; its answer goes to
         * FolderPickerCallback.
         */
        public static class DataDirPicker {
            public final DataDirClickListener parent;
            public final String previousValue;
            public final String currentPath;
            public final FolderPickerCallback callback;

            public DataDirPicker(DataDirClickListener parent, String previousValue, String currentPath) {
                this.parent = parent;
                this.previousValue = previousValue;
                this.currentPath = currentPath;
                this.callback = new FolderPickerCallback(this);
            }

            public void show() {
                new FolderPicker(parent.context, currentPath, callback).show();
            }
        }
    }
}
