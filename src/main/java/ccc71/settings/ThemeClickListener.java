/*
 * Opens the usage color picker from lib3c_theme_fragment for the clicked preference, reporting the
 * chosen color to the given listener.
 */
package ccc71.settings;

import android.preference.Preference;

import app.base.ThemedSettingsActivity;
import app.dialog.ColorPickerDialog;

import lib3c.ui.settings.fragments.lib3c_theme_fragment;

public final class ThemeClickListener implements Preference.OnPreferenceClickListener {

	private final ThemedSettingsActivity appContext;
	private final ColorPickerDialog.ColorChangeListener themeSet;

	public ThemeClickListener(ThemedSettingsActivity context,
							  ColorPickerDialog.ColorChangeListener themeSet) {
		super();
		appContext = context;
		this.themeSet = themeSet;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		lib3c_theme_fragment.showUsageColorPicker(appContext, themeSet, preference);
		// Returning true marks the click as handled.
		return true;
	}

}
