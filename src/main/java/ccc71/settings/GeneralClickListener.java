/*
 * Routes clicks on general settings preferences to lib3c_general_fragment.handlePreferenceClick,
 * along with the settings activity it was built with.
 */
package ccc71.settings;

import android.preference.Preference;

import app.base.ThemedSettingsActivity;

import lib3c.ui.settings.fragments.lib3c_general_fragment;

public final class GeneralClickListener implements Preference.OnPreferenceClickListener {

	private final ThemedSettingsActivity appContext;

	public GeneralClickListener(ThemedSettingsActivity context) {
		super();
		appContext = context;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		lib3c_general_fragment.handlePreferenceClick(appContext, preference);
		// Returning true marks the click as handled.
		return true;
	}

}
