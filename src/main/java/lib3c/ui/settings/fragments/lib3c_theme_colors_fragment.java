/*
 * Shows three theme color settings, each with its summary text tinted in the color currently
 * stored in AppPrefs. Each preference gets a ColorChangeListener that saves the picked color,
 * re-tints the summary and reapplies the activity theme. That listener is wrapped in one of three
 * ThemeColors listener classes, which becomes the click handler. The static picker methods open a
 * ColorPickerDialog preset with one stored color and add a reset button whose color depends on
 * whether the light theme is active.
 */
package lib3c.ui.settings.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import app.prefs.AppPrefs;
import app.model.MiscRes;
import app.model.ResourceIds;
import app.dialog.ColorPickerDialog;
import app.base.ThemedSettingsActivity;
import ccc71.settings.ThemeColorsClickListener;
import ccc71.settings.ThemeColorsApplyListener;
import ccc71.settings.ThemeColorsResetListener;

public class lib3c_theme_colors_fragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(MiscRes.at_hcs_general_colors);

		final ThemedSettingsActivity lib3cSettingsActivity = (ThemedSettingsActivity)getActivity();
		if (lib3cSettingsActivity != null) {
			final PreferenceScreen prefs = this.getPreferenceScreen();

			final Preference userColorPref = prefs.findPreference(getString(ResourceIds.PREFSKEY_USER_COLOR));
			Spannable span = new SpannableString(getString(ResourceIds.prefs_summary_user_color));
			// The span runs from 0 to the full length, so the whole summary takes the stored
			// color.
			span.setSpan(new ForegroundColorSpan(AppPrefs.getUserColor()), 0, span.length(), 0);
			userColorPref.setSummary(span);
			// The color is saved before applyTheme so the reapplied theme reads the new value. The
			// summary is rebuilt from the string resource each time rather than by editing the old
			// span.
			ColorPickerDialog.ColorChangeListener listener = color -> {
				AppPrefs.setUserColor(lib3cSettingsActivity, color);
				Spannable summary = new SpannableString(getString(ResourceIds.prefs_summary_user_color));
				summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
				userColorPref.setSummary(summary);

				lib3cSettingsActivity.applyTheme();
			};
			userColorPref.setOnPreferenceClickListener(new ThemeColorsApplyListener(lib3cSettingsActivity, listener));

			final Preference systemColorPref = prefs.findPreference(getString(ResourceIds.PREFSKEY_SYSTEM_COLOR));
			span = new SpannableString(getString(ResourceIds.prefs_summary_system_color));
			span.setSpan(new ForegroundColorSpan(AppPrefs.getSystemColor()), 0, span.length(), 0);
			systemColorPref.setSummary(span);
			// The listener variable is reused, but each lambda has already captured its own
			// preference, so the reassignment leaves earlier handlers unchanged.
			listener = color -> {
				AppPrefs.setSystemColor(lib3cSettingsActivity, color);
				Spannable summary = new SpannableString(getString(ResourceIds.prefs_summary_system_color));
				summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
				systemColorPref.setSummary(summary);

				lib3cSettingsActivity.applyTheme();
			};
			systemColorPref.setOnPreferenceClickListener(new ThemeColorsResetListener(lib3cSettingsActivity, listener));

			final Preference kernelColorPref = prefs.findPreference(getString(ResourceIds.PREFSKEY_KERNEL_COLOR));
			span = new SpannableString(getString(ResourceIds.prefs_summary_kernel_color));
			span.setSpan(new ForegroundColorSpan(AppPrefs.getKernelColor()), 0, span.length(), 0);
			kernelColorPref.setSummary(span);
			listener = color -> {
				AppPrefs.setKernelColor(lib3cSettingsActivity, color);
				Spannable summary = new SpannableString(getString(ResourceIds.prefs_summary_kernel_color));
				summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
				kernelColorPref.setSummary(summary);

				lib3cSettingsActivity.applyTheme();
			};
			kernelColorPref.setOnPreferenceClickListener(new ThemeColorsClickListener(lib3cSettingsActivity, listener));
		}
	}

	/**
	 * Opens the picker on the stored user color and adds a middle button labelled reset, tinted by
	 * a color chosen from the light or dark theme. The preference argument is unused, and the
	 * method always returns true.
	 */
	public static boolean showUserColorPicker(final ThemedSettingsActivity lib3cSettingsActivity, ColorPickerDialog.ColorChangeListener listener, Preference preference) {
		final ColorPickerDialog dlg = new ColorPickerDialog(lib3cSettingsActivity, listener, AppPrefs.getUserColor());
		dlg.show();

		int resetColor;
		if (AppPrefs.isLightTheme())
			resetColor = 0xFF0048FF;
		else
			resetColor = 0xFF539DFF;
		dlg.showMiddleButton(ResourceIds.button_reset, resetColor);

		return true;
	}

	/**
	 * Same steps as the user picker, for the system color with its own theme-dependent reset tint.
	 */
	public static boolean showSystemColorPicker(final ThemedSettingsActivity lib3cSettingsActivity, ColorPickerDialog.ColorChangeListener listener, Preference preference) {
		final ColorPickerDialog dlg = new ColorPickerDialog(lib3cSettingsActivity, listener, AppPrefs.getSystemColor());
		dlg.show();

		int resetColor;
		if (AppPrefs.isLightTheme())
			resetColor = 0xFFFF6262;
		else
			resetColor = 0xFFFF3955;
		dlg.showMiddleButton(ResourceIds.button_reset, resetColor);

		return true;
	}

	/**
	 * Same steps for the kernel color; the listener passed in decides where a picked color is
	 * stored.
	 */
	public static boolean showKernelColorPicker(final ThemedSettingsActivity lib3cSettingsActivity, ColorPickerDialog.ColorChangeListener listener, Preference preference) {
		final ColorPickerDialog dlg = new ColorPickerDialog(lib3cSettingsActivity, listener, AppPrefs.getKernelColor());
		dlg.show();

		int resetColor;
		if (AppPrefs.isLightTheme())
			resetColor = 0xFF2DAD00;
		else
			resetColor = 0xFF00FF00;
		dlg.showMiddleButton(ResourceIds.button_reset, resetColor);

		return true;
	}

}
