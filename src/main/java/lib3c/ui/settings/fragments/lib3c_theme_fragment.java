/*
 * Builds the theme settings screen from an XML resource and wires its entries to the hosting
 * ThemedSettingsActivity. The font, tab, icon-theme and main-button entries go through
 * activity.lockByIdWithListener with the advanced-theme product ID. The usage-color and
 * light-theme entries get listeners set directly here. Every color change is written through
 * AppPrefs and shown in the matching summary by tinting the whole summary text, and then the
 * activity's theme listener or applyTheme is called. The usage-color preference object is shared
 * by the picker callback and the main-buttons listener, so both refresh the same summary.
 */
package lib3c.ui.settings.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import ccc71.billing.InAppPurchases;
import app.prefs.AppPrefs;
import app.model.ResourceIds;
import ccc71.resources.XmlRes;
import app.dialog.ColorPickerDialog;
import app.base.ThemedSettingsActivity;
import ccc71.ui.UiUtils;

@SuppressWarnings("deprecation")
public class lib3c_theme_fragment extends PreferenceFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
		addPreferencesFromResource(XmlRes.at_hcs_theme);
        
        // The cast fails if the host activity is not a ThemedSettingsActivity. If the fragment has
        // no activity, the method returns early and the screen is left without any listeners.
        final ThemedSettingsActivity activity = (ThemedSettingsActivity) getActivity();
        if (activity == null) return;

        // Every later lookup and lockByIdWithListener call searches this screen by the key string.
        PreferenceScreen prefs = getPreferenceScreen();
        
        // Font preferences
        activity.lockByIdWithListener(prefs, ResourceIds.PREFSKEY_FONT_SIZE, InAppPurchases.getProducts().getAdvancedThemeID(), activity.themeChangeListener);
        activity.lockByIdWithListener(prefs, ResourceIds.PREFSKEY_TAB_FONT_SIZE, InAppPurchases.getProducts().getAdvancedThemeID(), activity.themeChangeListener);
        activity.lockByIdWithListener(prefs, ResourceIds.PREFSKEY_TAB_STYLE, InAppPurchases.getProducts().getAdvancedThemeID(), activity.themeChangeListener);


        // Color listeners
        final Preference preference = prefs.findPreference(getString(ResourceIds.PREFSKEY_USAGE_COLOR));
        // When this key is not on the screen, neither the summary nor the picker is set up. The
        // main-buttons listener below then skips its summary update too.
        if (preference != null) {
            Spannable spannable = new SpannableString(getString(ResourceIds.prefs_summary_usage_color));
            // The span runs from 0 to the full length, so the whole summary is drawn in the stored
            // usage color.
            spannable.setSpan(new ForegroundColorSpan(AppPrefs.getUsageColor()), 0, spannable.length(), 0);
            preference.setSummary(spannable);

            // The picker calls this with the chosen color. It stores the color, retints the
            // summary the same way, and then notifies the theme listener with two null arguments,
            // so that listener has to accept nulls.
            ColorPickerDialog.ColorChangeListener listener = color -> {
                AppPrefs.setUsageColor(activity, color);
                Spannable summary = new SpannableString(getString(ResourceIds.prefs_summary_usage_color));
                summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
                preference.setSummary(summary);
                activity.themeChangeListener.onPreferenceChange(null, null);
            };

            // Clicks open the color picker instead of the default handling; showUsageColorPicker always
            // returns true, so the click counts as handled.
            preference.setOnPreferenceClickListener(clicked -> showUsageColorPicker(activity, listener, clicked));
        }

        // icon theme
        activity.lockByIdWithListener(prefs, ResourceIds.PREFSKEY_ICON_THEME, InAppPurchases.getProducts().getAdvancedThemeID(), activity.themeChangeListener);

        Preference lightThemePref = prefs.findPreference(getString(ResourceIds.PREFSKEY_LIGHT_THEME));
        if (lightThemePref != null) {
            // Toggling the light theme overwrites seven stored colors with a fixed set per mode,
            // so custom values for those colors are replaced: the four log colors (debug blue,
            // error red, info green, warning orange) and the user, system and kernel colors.
            lightThemePref.setOnPreferenceChangeListener((pref, newValue) -> {
                // retrieve new value and set light theme accordingly
                if ((Boolean) newValue) {
                    // The light set is stored when the new value is true. newValue is cast to
                    // Boolean, so this listener only fits a two-state preference.
                    AppPrefs.setLogDebugColor(activity, -16758529);
                    AppPrefs.setLogErrorColor(activity, -40350);
                    AppPrefs.setLogInfoColor(activity, -13783808);
                    AppPrefs.setUserColor(activity, -13618993);
                    AppPrefs.setSystemColor(activity, -13578448);
                    AppPrefs.setLogWarnColor(activity, -3174352);
                    AppPrefs.setKernelColor(activity, -3198928);
                } else {
                    // This set is stored when the light theme is turned off.
                    AppPrefs.setLogDebugColor(activity, -11297281);
                    AppPrefs.setLogErrorColor(activity, -50859);
                    AppPrefs.setLogInfoColor(activity, -16711936);
                    AppPrefs.setUserColor(activity, -10460929);
                    AppPrefs.setSystemColor(activity, -10420384);
                    AppPrefs.setLogWarnColor(activity, -16288);
                    AppPrefs.setKernelColor(activity, -40864);
                }

                // refresh color summaries
                Preference colorPref = prefs.findPreference(getString(ResourceIds.PREFSKEY_USER_COLOR));
                if (colorPref != null) {
                    Spannable spannable = new SpannableString(getString(ResourceIds.prefs_summary_user_color));
                    spannable.setSpan(new ForegroundColorSpan(AppPrefs.getUserColor()), 0, spannable.length(), 0);
                    colorPref.setSummary(spannable);
                }
                colorPref = prefs.findPreference(getString(ResourceIds.PREFSKEY_SYSTEM_COLOR));
                if (colorPref != null) {
                    Spannable spannable = new SpannableString(getString(ResourceIds.prefs_summary_system_color));
                    spannable.setSpan(new ForegroundColorSpan(AppPrefs.getSystemColor()), 0, spannable.length(), 0);
                    colorPref.setSummary(spannable);
                }
                colorPref = prefs.findPreference(getString(ResourceIds.PREFSKEY_KERNEL_COLOR));
                if (colorPref != null) {
                    final Spannable colorSummary = new SpannableString(getString(ResourceIds.prefs_summary_kernel_color));
                    colorSummary.setSpan(new ForegroundColorSpan(AppPrefs.getKernelColor()), 0, colorSummary.length(), 0);
                    colorPref.setSummary(colorSummary);
                }

                // applyTheme runs after all seven writes and summary updates, so the restyle sees
                // the new colors. Returning true lets the framework store the toggle.
                activity.applyTheme();
                return true;
            });
        }

        // predefined main buttons colors
        activity.lockByIdWithListener(prefs, ResourceIds.PREFSKEY_MAIN_BUTTONS, InAppPurchases.getProducts().getAdvancedThemeID(), (preference1, newValue) -> {
            // retrieve new value and apply the matching usage color
            int buttons = Integer.parseInt((String) newValue);
            // The value is a 1-based index into UiUtils.buttonColors, so "2" reads buttonColors[1].
            // Zero, negative or too-large values leave the usage color untouched.
            if (buttons > 0 && buttons <= UiUtils.buttonColors.length) {
                // color from index, unless not defined
                int color = UiUtils.buttonColors[buttons - 1];
                // A zero entry means the slot has no predefined color, so the usage color is kept.
                // For example, value "3" with buttonColors[2] == 0 changes nothing here but still
                // notifies below.
                if (color != 0) {
                    // button color is same as usage color
                    AppPrefs.setUsageColor(activity, color);
                    // update usage color preference
                    Spannable colorSummary = new SpannableString(getString(ResourceIds.prefs_summary_usage_color));
                    colorSummary.setSpan(new ForegroundColorSpan(color), 0, colorSummary.length(), 0);
                    // This is the usage-color preference captured above, and it is null when that
                    // key is absent from the screen.
                    if (preference != null)
                        preference.setSummary(colorSummary);
                }
            }
            // This runs for every value, including out-of-range ones, so the theme listener fires
            // even when the usage color did not change.
            activity.themeChangeListener.onPreferenceChange(null, null);
            // Returning true lets the list preference store the new selection.
            return true;
        });
	}

    /**
     * Opens a color picker that starts from the stored usage color and reports each pick to the
     * listener. The reset middle button is configured only after show() has been called.
     */
    public static boolean showUsageColorPicker(final ThemedSettingsActivity activity, ColorPickerDialog.ColorChangeListener listener, Preference preference) {
        final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(activity, listener, AppPrefs.getUsageColor());
        colorPickerDialog.show();
        colorPickerDialog.showMiddleButton(ResourceIds.button_reset, 0xff33b5e5);
        return true;
    }
}
