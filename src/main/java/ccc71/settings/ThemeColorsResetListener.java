/*
 * On click, opens the system color picker from lib3c_theme_colors_fragment for the preference,
 * with colorSet receiving the picked color.
 */
package ccc71.settings;

import android.preference.Preference;

import app.base.ThemedSettingsActivity;
import app.dialog.ColorPickerDialog;

import lib3c.ui.settings.fragments.lib3c_theme_colors_fragment;

public final class ThemeColorsResetListener implements Preference.OnPreferenceClickListener {

	private final ThemedSettingsActivity appContext;
	private final ColorPickerDialog.ColorChangeListener colorSet;

	public ThemeColorsResetListener(ThemedSettingsActivity context,
									ColorPickerDialog.ColorChangeListener colorSet) {
		super();
		appContext = context;
		this.colorSet = colorSet;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		lib3c_theme_colors_fragment.showSystemColorPicker(appContext, this.colorSet, preference);
		// Returning true marks the click as handled.
		return true;
	}

}
