/*
 * Integer string-resource ids for preference key names and a few related texts. AppPrefs passes
 * the PREFSKEY_ constants to Context.getString to obtain the key actually used in the preference
 * store, so each key's name comes from resources rather than from these numbers. In the same way,
 * prefs_font_size_default resolves to the font-size index used when none is stored.
 */
package app.prefs;

public final class PrefKeys {
    public static final int PREFSKEY_APP_COLORS = 2131755008;
    public static final int PREFSKEY_APP_DATA = 2131755009;
    public static final int PREFSKEY_BACKUP_LOCATION = 2131755010;
    public static final int PREFSKEY_BATT_MONITORING = 2131755011;
    public static final int PREFSKEY_ESTIMATES_DURATION = 2131755012;
    public static final int PREFSKEY_FONT_SIZE = 2131755013;
    public static final int PREFSKEY_ICON_THEME = 2131755014;
    public static final int PREFSKEY_KERNEL_COLOR = 2131755015;

    public static final int PREFSKEY_LANGUAGE = 2131755016;
    public static final int PREFSKEY_LANGUAGE_HELP = 2131755017;
    public static final int PREFSKEY_LIGHT_THEME = 2131755018;
    public static final int PREFSKEY_LOG_DEBUG_COLOR = 2131755019;
    public static final int PREFSKEY_LOG_ERROR_COLOR = 2131755020;
    public static final int PREFSKEY_LOG_INFO_COLOR = 2131755021;
    public static final int PREFSKEY_LOG_WARN_COLOR = 2131755022;
    /**
     * The ids need not be consecutive; each is only handed to getString, so gaps in the sequence
     * do not matter.
     */
    public static final int PREFSKEY_NOTIFICATION_SHORTCUT = 2131755024;
    public static final int PREFSKEY_NOTIF_HIDDEN = 2131755025;
    public static final int PREFSKEY_SECONDARY_BACKUP_LOCATION = 2131755028;
    public static final int PREFSKEY_SYSTEM_COLOR = 2131755029;
    public static final int PREFSKEY_TAB_FONT_SIZE = 2131755030;
    public static final int PREFSKEY_TAB_STYLE = 2131755031;
    public static final int PREFSKEY_TEMPERATURE = 2131755032;
    public static final int PREFSKEY_USAGE_COLOR = 2131755033;

    public static final int PREFSKEY_USER_COLOR = 2131755034;
    public static final int prefs_default_battery_monitoring = 2131755220;
    public static final int prefs_font_size_default = 2131755221;

    public static final int status_bar_notification_info_overflow = 2131755310;
    public static final int text_analyzing_content = 2131755337;
    public static final int text_analyzing_prepare = 2131755338;
    public static final int text_jours = 2131755394;
}
