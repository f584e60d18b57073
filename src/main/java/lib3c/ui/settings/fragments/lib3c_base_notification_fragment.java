/*
 * Manages the settings entry that puts a shortcut into the app's notification. onCreate inflates
 * the screen and sets the entry's title, summary and icon to an add form or a remove form. The
 * choice depends on whether the stored notification shortcut ID is -1, and the hidden-notification
 * option is enabled only in the remove form. Clicking the add form launches the shortcut picker
 * with request code 10, and onActivityResult then stores the chosen ID in the background and
 * switches the entry to the remove form. Clicking the remove form switches it back and runs
 * ShortcutUpdateTask.
 */
package lib3c.ui.settings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import androidx.annotation.Nullable;

import ccc71.billing.InAppPurchases;
import app.task.BackgroundTask;
import app.prefs.AppPrefs;
import app.report.CommonUtils;
import app.model.AttrRes;
import app.model.MiscRes;
import app.model.ResourceIds;
import app.dialog.InAppDialog;
import ccc71.settings.ShortcutUpdateTask;
import ccc71.settings.NotificationChangeListener;
import app.base.ThemedSettingsActivity;
import ccc71.ui.UiUtils;

import lib3c.ui.settings.lib3c_shortcut_service;
import lib3c.ui.shortcuts.lib3c_shortcut_create;

public class lib3c_base_notification_fragment extends PreferenceFragment {

	public Preference notificationPreference;

	/**
	 * Ignores preference and newValue, rebuilds the notification through the shortcut service, and
	 * returns true unconditionally.
	 */
	public static boolean toggleShortcutService(final ThemedSettingsActivity lib3cSettingsActivity, Preference preference, Object newValue) {
		lib3c_shortcut_service.refreshNotification(lib3cSettingsActivity);
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//look for our result data
		if (data==null) return;
		// A result without the ID extra yields -1, the same value onCreate treats as no shortcut
		// set.
		final int shortcutId = data.getIntExtra("ccc71.shortcut.ID", -1);
		UiUtils.logIntentExtras(data);

		// Only request code 10 is handled, the code the click listener uses to start the picker;
		// other codes do nothing after the super call.
		switch (requestCode) {
		case 10:
			new BackgroundTask(android.os.Process.THREAD_PRIORITY_BACKGROUND) {
      			@Override
      			public Object doInBackground(Object[] arrayOfParams)  { 
      				// The ID is stored before the refresh so the shortcut service reads the new
      				// shortcut when it rebuilds the notification. Both calls run off the UI
      				// thread.
      				AppPrefs.setNotificationShortcut(getActivity(), shortcutId);
      				lib3c_shortcut_service.refreshNotification(getActivity());
      				return null;
      			}

      			@Override
      			public void onPostExecute(Object result){
					// The fragment may have been detached while the task ran, so all UI updates
					// are skipped when getActivity() is null.
					if (getActivity() != null) {
						if (notificationPreference != null) {
							//reset preference to another one
							notificationPreference.setTitle(ResourceIds.prefs_shortcut_notif_remove);
							notificationPreference.setSummary(ResourceIds.prefs_shortcut_notif_remove_summary);
							//that's a removal
							notificationPreference.setIcon(UiUtils.resolveThemeAttr(getActivity(),
									AttrRes.prefs_kill));
						}
						// Enabled here to match the remove form, as in the else branch of
						// onCreate.
						Preference hiddenNotifPref = getPreferenceScreen().findPreference(getString(ResourceIds.PREFSKEY_NOTIF_HIDDEN));
						if (hiddenNotifPref != null)
							hiddenNotifPref.setEnabled(true);
					}
      			}
			}.executeParallel(new Void[0]);
			break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(MiscRes.at_hcs_notification);

		final ThemedSettingsActivity lib3cSettingsActivity = (ThemedSettingsActivity)getActivity();
		final PreferenceScreen prefs = getPreferenceScreen();

		// This one product ID gates both the hidden-notification listener and the shortcut entry,
		// and it is passed to the in-app prompt on click.
		String uniqueID = InAppPurchases.getProducts().getShortcutID();

		//setup listener
		lib3cSettingsActivity.lockByIdWithListener(prefs, ResourceIds.PREFSKEY_NOTIF_HIDDEN, uniqueID, new NotificationChangeListener(lib3cSettingsActivity));

		notificationPreference = prefs.findPreference(getString(ResourceIds.PREFSKEY_NOTIFICATION_SHORTCUT));
		if (notificationPreference != null) {
			// These are the same two forms that onActivityResult and the click listener set: the
			// add form with the hidden option disabled, or the remove form with it enabled.
			if (AppPrefs.getNotificationShortcut(lib3cSettingsActivity) == -1) {
				notificationPreference.setTitle(ResourceIds.prefs_shortcut_notif);
				notificationPreference.setSummary(ResourceIds.prefs_notifs_summary);
				notificationPreference.setIcon(UiUtils.resolveThemeAttr(lib3cSettingsActivity,
						AttrRes.prefs_apps));
				Preference hiddenNotifPref = prefs.findPreference(getString(ResourceIds.PREFSKEY_NOTIF_HIDDEN));
				if (hiddenNotifPref != null)
					hiddenNotifPref.setEnabled(false);
			} else {
				notificationPreference.setTitle(ResourceIds.prefs_shortcut_notif_remove);
				notificationPreference.setSummary(ResourceIds.prefs_shortcut_notif_remove_summary);
				notificationPreference.setIcon(UiUtils.resolveThemeAttr(lib3cSettingsActivity,
						AttrRes.prefs_kill));
				Preference hiddenNotifPref = prefs.findPreference(getString(ResourceIds.PREFSKEY_NOTIF_HIDDEN));
				if (hiddenNotifPref != null)
					hiddenNotifPref.setEnabled(true);
			}
			lib3cSettingsActivity.lockById(prefs, ResourceIds.PREFSKEY_NOTIFICATION_SHORTCUT, uniqueID);
			// The stored ID is read at click time, not taken from the form chosen at creation, so
			// the action follows the latest saved state.
			notificationPreference.setOnPreferenceClickListener(preference -> {
				if (AppPrefs.getNotificationShortcut(lib3cSettingsActivity) == -1) {
					// When the in-app prompt returns false, the picker is not started and the
					// click is reported as handled.
					if (!InAppDialog.showInAppPrompt(lib3cSettingsActivity, uniqueID))
						return true;

					try {
						Intent pickShortcut = new Intent(lib3cSettingsActivity, lib3c_shortcut_create.class);
						pickShortcut.setAction("ccc71.at.get.notif.shortcut");
						pickShortcut.putExtra("no.input", true);
						// Started from the fragment so the result comes back to this fragment's
						// onActivityResult with code 10.
						startActivityForResult(pickShortcut, 10);
					} catch (Exception e) {
						Log.e("3c.ui.settings", "Error loading shortcut creation", e);
					}
				} else {
					// On removal the entry reverts to the add form at once, ShortcutUpdateTask
					// runs in parallel, and a message confirms the removal.
					Preference hiddenNotifPref = prefs.findPreference(getString(ResourceIds.PREFSKEY_NOTIF_HIDDEN));
					if (hiddenNotifPref != null)
						hiddenNotifPref.setEnabled(false);
					notificationPreference.setTitle(ResourceIds.prefs_shortcut_notif);
					preference.setSummary(ResourceIds.prefs_notifs_summary);
					preference.setIcon(UiUtils.resolveThemeAttr(lib3cSettingsActivity,
							AttrRes.prefs_apps));

					new ShortcutUpdateTask(this, lib3cSettingsActivity).executeParallel(new Void[0]);

					CommonUtils.showMessage(lib3cSettingsActivity, lib3cSettingsActivity.getString(ResourceIds.text_notif_removed), false);
				}

				// Returning false lets the preference's default click handling run as well.
				return false;
			});
		}
	}

}
