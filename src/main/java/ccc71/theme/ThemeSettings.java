package ccc71.theme;

import app.prefs.AppPrefs;

/**
 * The theme preferences of {@link AppPrefs}, under the name the widgets use.
 */
public class ThemeSettings extends AppPrefs {
}
