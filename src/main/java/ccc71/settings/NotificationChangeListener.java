/*
 * Passes notification preference changes, with the new value, to
 * lib3c_base_notification_fragment.toggleShortcutService.
 */
package ccc71.settings;

import android.preference.Preference;

import app.base.ThemedSettingsActivity;

import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;

public final class NotificationChangeListener implements Preference.OnPreferenceChangeListener {

	private final ThemedSettingsActivity appContext;

	public NotificationChangeListener(ThemedSettingsActivity context) {
		super();
		appContext = context;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		lib3c_base_notification_fragment.toggleShortcutService(appContext, preference, newValue);
		// Returning true lets the preference store the new value.
		return true;
	}

}
