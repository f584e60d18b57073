/*
 * Central static access to the app's stored settings. One lazily created PrefsStore backs every
 * read and write, and many getters parse a stored value once and cache it in a public static
 * field. When a value is missing or unparsable, they fall back to theme-dependent or fixed
 * defaults. Keys are mostly string resources looked up through Context.getString with ids from
 * PrefKeys, while the data directory uses a literal key. Setters obtain an editor via edit2 and
 * hand it to saveEditor, but none of them clears the matching cache field, so a getter keeps its
 * first result until that field is reset to null.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.io.File;

import ccc71.prefs.PrefsStore;
import app.storage2.StoragePaths;
import lib3c.lib3c_2;

@SuppressWarnings({"ControlFlowStatementWithoutBraces", "UnusedReturnValue", "UnusedDeclaration", "ConstantConditions", "deprecated"})
@SuppressLint("StaticFieldLeak")
public class AppPrefs {
    // Shared store, created on the first getPrefs call; the other methods reach it only through
    // getPrefs, so it is non-null whenever they use it.
    public static PrefsStore prefs = null;

    // Persists an editor asynchronously with apply, and if apply throws, commit writes it
    // synchronously instead. Every setter here ends with this call; edits that never reach it are
    // not stored.
    public static void saveEditor(SharedPreferences.Editor editor) {
        try {
            editor.apply();
        }
        catch (Exception e) {
            editor.commit();
        }
    }

    // Synchronized so that concurrent first calls create a single PrefsStore from the application
    // context.
    public static synchronized PrefsStore getPrefs() {
        if (prefs == null) {
            prefs = new PrefsStore(lib3c_2.getAppContext());
        }
        return prefs;
    }

    // Cached result of getFontSize; null until the first call.
    public static Float fontSize = null;

    public static float getFontSize() {
        if (fontSize != null) return fontSize;
        Context context = lib3c_2.getAppContext();
        // The stored value is an index string, and its default comes from the
        // prefs_font_size_default string resource.
        String sizeString = getPrefs().getString(context.getString(PrefKeys.PREFSKEY_FONT_SIZE), context.getString(PrefKeys.prefs_font_size_default));
        try {
            // Maps the index to a point size: 0→12, 1→14, 2→16, 3→18, 4→20, 5→25, 6→30. Any other
            // number also gives 16, and a non-numeric string lands in the catch with 16. For
            // example, "3" caches 18.
            switch (Integer.parseInt(sizeString)) {
                case 0:
                    fontSize = 12f;
                    break;
                case 1:
                    fontSize = 14f;
                    break;
                case 3:
                    fontSize = 18f;
                    break;
                case 4:
                    fontSize = 20f;
                    break;
                case 5:
                    fontSize = 25f;
                    break;
                case 6:
                    fontSize = 30f;
                    break;
                case 2:
                default:
                    fontSize = 16f;
                    break;
            }
        }
        catch (Exception e) {
            fontSize = 16f;
        }
        return fontSize;
    }

    public static float getSmallFontSize() {
        // Six points below the main size, clamped to 8..14: 12 gives 6 and returns 8, 16 returns
        // 10, and 30 gives 24 and returns 14.
        float diff = getFontSize() - 6;
        if (diff > 14) return 14;
        if (diff < 8) return 8;
        return diff;
    }

    public static Boolean lightTheme = null;

    public static boolean isLightTheme() {
        if (lightTheme == null) {
            Context context = lib3c_2.getAppContext();
            // Defaults to the light theme when the preference has never been stored.
            lightTheme = getPrefs().getBoolean(context.getString(PrefKeys.PREFSKEY_LIGHT_THEME), true);
        }
        return lightTheme;
    }

    public static boolean isIconTheme0(Context context) {
        // Not cached, unlike the two icon-theme checks below; the default "2" makes all three
        // checks false.
        String iconTheme = getPrefs().getString(context.getString(PrefKeys.PREFSKEY_ICON_THEME), "2");
        return iconTheme.equals("0");
    }

    public static Boolean isIconTheme34Flag = null;

    public static boolean isIconTheme34() {
        if (isIconTheme34Flag == null) {
            Context context = lib3c_2.getAppContext();
            String iconTheme = getPrefs().getString(context.getString(PrefKeys.PREFSKEY_ICON_THEME), "2");
            // Both "3" and "4" count here, and "4" also satisfies isIconTheme14, so the two flags
            // can be true together.
            isIconTheme34Flag = iconTheme.equals("3") || iconTheme.equals("4");
        }
        return isIconTheme34Flag;
    }

    public static Boolean isIconTheme14Flag = null;

    public static boolean isIconTheme14() {
        if (isIconTheme14Flag == null) {
            Context context = lib3c_2.getAppContext();
            String iconTheme = getPrefs().getString(context.getString(PrefKeys.PREFSKEY_ICON_THEME), "2");
            isIconTheme14Flag = iconTheme.equals("1") || iconTheme.equals("4");
        }
        return isIconTheme14Flag;
    }

    public static Integer graphAlpha = null;

    // Translucent grey picked by the theme at first use and then cached; the dark theme gets the
    // larger alpha byte, 0x20 against 0x10.
    public static int getGraphAlpha() {
        if (graphAlpha == null) {
            if (isLightTheme()){
                graphAlpha = 0x10808080;
            }
            else {
                graphAlpha = 0x20808080;
            }
        }
        return graphAlpha;
    }

    public static Integer userColor = null;

    public static int getUserColor() {
        if (userColor != null) return userColor;
        try {
            // A null default means an unset preference skips straight to the theme default below.
            String color = getPrefs().getString(lib3c_2.getAppContext().getString(PrefKeys.PREFSKEY_USER_COLOR), null);
            if (color != null) {
                // Color.parseColor throws on malformed text, which the empty catch turns into the
                // default path. A six-digit "#RRGGBB" parses as fully opaque and is accepted,
                // while "#00FF0000" has zero alpha and is rejected.
                int col = Color.parseColor(color);
                // only accept colors with a non-zero alpha
                if ((col & 0xFF000000) != 0) {
                    userColor = col;
                    return userColor;
                }
            }
        }
        catch (Exception ignored) {
        }
        // no valid color set
        userColor = isLightTheme() ? 0xFF0048FF : 0xFF539DFF;
        return userColor;
    }

    public static void setUserColor(Context context, int color) {
        SharedPreferences.Editor editor = edit2();
        // Written as uppercase hex with no padding, for example 0xFF0048FF becomes "#FF0048FF",
        // which the getter can parse back. The cached userColor is left unchanged.
        editor.putString(context.getString(PrefKeys.PREFSKEY_USER_COLOR), String.format("#%X", color));
        saveEditor(editor);
    }

    public static Integer systemColor = null;

    public static int getSystemColor() {
        if (systemColor != null) return systemColor;
        try {
            // Same parse-and-alpha-check path as getUserColor, with its own pair of theme
            // defaults.
            String color = getPrefs().getString(lib3c_2.getAppContext().getString(PrefKeys.PREFSKEY_SYSTEM_COLOR), null);
            if (color != null) {
                int col = Color.parseColor(color);
                // only accept colors with a non-zero alpha
                if ((col & 0xFF000000) != 0) {
                    systemColor = col;
                    return systemColor;
                }
            }
        }
        catch (Exception ignored) {
        }
        // no valid color set
        systemColor = isLightTheme() ? 0xFFFF6262 : 0xFFFF3955;
        return systemColor;
    }

    public static void setSystemColor(Context context, int color) {
        SharedPreferences.Editor editor = edit2();
        editor.putString(context.getString(PrefKeys.PREFSKEY_SYSTEM_COLOR), String.format("#%X", color));
        saveEditor(editor);
    }

    public static Integer usageColor = null;

    public static int getUsageColor() {
        if (usageColor != null) return usageColor;
        try {
            // Unlike the other colour getters, the theme default is passed as the preference
            // default and no alpha check is made, so a stored zero-alpha colour is returned as is;
            // only a parse failure reaches the catch.
            usageColor = Color.parseColor(getPrefs().getString(lib3c_2.getAppContext().getString(PrefKeys.PREFSKEY_USAGE_COLOR), isLightTheme() ? "#FF0069FF" : "#FF33B5E5"));
        }
        catch (Exception ignore) {
            // no valid color set
            usageColor = isLightTheme() ? 0xFF0069FF : 0xFF33B5E5;
        }
        return usageColor;
    }
    public static int getUsageColorAlpha() {
        isLightTheme();
        // Keeps the RGB bits and ANDs the alpha byte with 0x40, so an opaque colour becomes
        // quarter-strength: 0xFF0069FF gives 0x400069FF.
        return getUsageColor() & 0x40FFFFFF;
    }

    public static void setUsageColor(Context context, int color) {
        SharedPreferences.Editor editor = edit2();
        editor.putString(context.getString(PrefKeys.PREFSKEY_USAGE_COLOR), String.format("#%X", color));
        saveEditor(editor);
    }

    public static Integer kernelColor = null;

    public static int getKernelColor() {
        if (kernelColor != null) return kernelColor;
        try {
            // Same validation as getUserColor; the fallback depends on the theme at the first call
            // and is then cached.
            String color = getPrefs().getString(lib3c_2.getAppContext().getString(PrefKeys.PREFSKEY_KERNEL_COLOR), null);
            if (color != null) {
                int col = Color.parseColor(color);
                // only accept colors with a non-zero alpha
                if ((col & 0xFF000000) != 0) {
                    kernelColor = col;
                    return kernelColor;
                }
            }
        }
        catch (Exception ignored) {
        }
        // no valid color set
        kernelColor = isLightTheme() ? 0xFF2DAD00 : 0xFF00FF00;
        return kernelColor;
    }

    public static void setKernelColor(Context context, int color) {
        SharedPreferences.Editor editor = edit2();
        editor.putString(context.getString(PrefKeys.PREFSKEY_KERNEL_COLOR), String.format("#%X", color));
        saveEditor(editor);
    }

    // This class only writes the log colour keys, using the same hex string form as the other
    // colour setters.
    public static void setLogInfoColor(Context context, int color) {
        SharedPreferences.Editor editor = edit2();
        editor.putString(context.getString(PrefKeys.PREFSKEY_LOG_INFO_COLOR), String.format("#%X", color));
        saveEditor(editor);
    }

    public static void setLogWarnColor(Context context, int color) {
        SharedPreferences.Editor editor = edit2();
        editor.putString(context.getString(PrefKeys.PREFSKEY_LOG_WARN_COLOR), String.format("#%X", color));
        saveEditor(editor);
    }

    public static void setLogErrorColor(Context context, int color) {
        SharedPreferences.Editor editor = edit2();
        editor.putString(context.getString(PrefKeys.PREFSKEY_LOG_ERROR_COLOR), String.format("#%X", color));
        saveEditor(editor);
    }

    public static void setLogDebugColor(Context context, int color) {
        SharedPreferences.Editor editor = edit2();
        editor.putString(context.getString(PrefKeys.PREFSKEY_LOG_DEBUG_COLOR), String.format("#%X", color));
        saveEditor(editor);
    }

    public static String language = null;

    public static String getLanguage(Context context) {
        if (language != null) return language;
        // An empty string is cached when no language is stored, so later calls return "" without
        // another lookup.
        language = getPrefs().getString(context.getString(PrefKeys.PREFSKEY_LANGUAGE), "");
        return language;
    }

    public static void setBackupLocation(Context context, String loc) {
        SharedPreferences.Editor editor = edit2();
        editor.putString(context.getString(PrefKeys.PREFSKEY_BACKUP_LOCATION), loc);
        saveEditor(editor);
    }

    public static int getNotificationShortcut(Context context) {
        // Stored as an int rather than a string; -1 means no shortcut has been set.
        return getPrefs().getInt(context.getString(PrefKeys.PREFSKEY_NOTIFICATION_SHORTCUT), -1);
    }

    public static void setNotificationShortcut(Context context, int shortcut) {
        SharedPreferences.Editor editor = edit2();
        editor.putInt(context.getString(PrefKeys.PREFSKEY_NOTIFICATION_SHORTCUT), shortcut);
        saveEditor(editor);
    }

    // Each call returns a fresh editor from the shared store, and its changes take effect only
    // after saveEditor; getEditor below is an alias.
    public static SharedPreferences.Editor edit2() {
        return getPrefs().edit();
    }

    public static SharedPreferences.Editor getEditor() {
        return edit2();
    }

    public static String formatTemperature(Context context, int temp) {
        // The units preference is a numeric string: "1" means Fahrenheit, "2" means Kelvin, and
        // anything else means Celsius. A non-numeric value makes parseInt throw
        // NumberFormatException, which is not caught here.
        int units = Integer.parseInt(getPrefs().getString(context.getString(PrefKeys.PREFSKEY_TEMPERATURE), "0"));
        switch (units) {
            case 1:
                // Works in tenths to keep one decimal: 25 gives 25*10*9/5 = 450, plus 320 = 770,
                // shown as "77.0°F".
                return ((temp * 10 * 9 / 5 + 320) / 10.0f) + "°F";
            case 2:
                // Adds 273.1 in tenths: 25 gives 250 + 2731 = 2981, shown as "298.1°K".
                return ((temp * 10 + 2731) / 10.0f) + "°K";
            case 0:
            default:
                return temp + "°C";
        }
    }

    public static int getInt2(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void setIntPref(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        saveEditor(editor);
    }

    public static String getString2(String key, String defaultString) {
        // Reads the key directly from the store's values field instead of calling getString, and
        // returns the default when that lookup gives null.
        String value = getPrefs().values.get(key);
        return value == null ? defaultString : value;
    }

    public static void setStringPref(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        saveEditor(editor);
    }

    public static String getDataDirectory(Context context) {
        // A stored path is returned unchanged; only a call made while none is stored probes
        // storage and persists the choice.
        String dataDir = getPrefs().values.get("prefs.data.directory");
        if (dataDir != null) return dataDir;

        // not a defined directory, find one
        String dir = getAppFolder(context);
        String appDir;

        // Both choices end in '/' and record a matching app-data flag, "1" for the root folder and
        // "0" for Android/data, before the path is saved under the literal key.
        if (new File(StoragePaths.getStorageDir(context).getPath() + '/' + dir + '/').exists()) {
            // app folder already exists on storage, keep using it
            appDir = StoragePaths.getStorageDir(context).getPath() + '/' + dir + '/';
            setAppData(context, "1");
        }
        else {
            // otherwise use Android/data
            appDir = StoragePaths.getStorageDir(context).getPath() + "/Android/data/" + context.getPackageName() + '/';
            setAppData(context, "0");
        }
        setDataDirectory(appDir);
        return appDir;
    }

    /**
     * The app's folder name at the storage root.
     */
    public static String getAppFolder(Context context) {
        String dir;
        // Package names are matched by prefix to five short folder names, and a package matching
        // none of them uses "at".
        String name = context.getPackageName();
        if (name.startsWith("ccc71.bmw")) {
            dir = "bmw";
        }
        else if (name.startsWith("ccc71.pmw")) {
            dir = "pmw";
        }
        else if (name.startsWith("ccc71.tm")) {
            dir = "tm";
        }
        else if (name.startsWith("ccc71.cpu")) {
            dir = "cpu";
        }
        else if (name.startsWith("ccc71.mtw")) {
            dir = "mtw";
        }
        else {
            dir = "at";
        }
        return dir;
    }

    // Uses the same literal key that getDataDirectory reads, not a string resource.
    public static void setDataDirectory(String path) {
        SharedPreferences.Editor editor = edit2();
        editor.putString("prefs.data.directory", path);
        saveEditor(editor);
    }

    // When written by getDataDirectory, this flag is the string "1" or "0".
    public static void setAppData(Context context, String val) {
        SharedPreferences.Editor editor = edit2();
        editor.putString(context.getString(PrefKeys.PREFSKEY_APP_DATA), val);
        saveEditor(editor);
    }
}
