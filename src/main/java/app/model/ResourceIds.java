/*
 * Declares only int constants: no methods and no mutable state, so nothing here depends on call
 * order. An upper-case PREFSKEY_ block grouped by feature comes first, then lower-case names also
 * grouped by feature, then, from abc_action_bar_home_description on, a long run whose values rise
 * strictly with each declaration. Across every declaration, sorting the names by character code
 * gives strictly increasing values from 2131755008 to 2131755586, so no two constants share a
 * value. Each field is a static final int set from a literal, so the compiler copies the number
 * into every class that reads it, and a changed value only reaches classes that are recompiled.
 */
package app.model;

/** String resource ids. */
public final class ResourceIds {

    /**
     * The 27 PREFSKEY_ constants take every value from 2131755008 to 2131755034 exactly once. They
     * are declared by feature, not by value. Sorted by value, they follow the character order of
     * their names: PREFSKEY_APP_COLORS is lowest at 2131755008 and PREFSKEY_USER_COLOR highest at
     * 2131755034. Upper-case letters sort before lower-case ones, so this whole block lies below
     * the lowest lower-case constant, abc_action_bar_home_description at 2131755035.
     */
    public static final int PREFSKEY_FONT_SIZE = 2131755013;
    /**
     * The two font-size keys are not neighbours in value: PREFSKEY_FONT_SIZE is 2131755013 and
     * this one 2131755030. PREFSKEY_TAB_ sorts after the F, I, K, L, N, R and S names, so it lands
     * near the top of the block.
     */
    public static final int PREFSKEY_TAB_FONT_SIZE = 2131755030;
    public static final int PREFSKEY_TEMPERATURE = 2131755032;
    public static final int PREFSKEY_ICON_THEME = 2131755014;
    public static final int PREFSKEY_TAB_STYLE = 2131755031;
    public static final int PREFSKEY_LIGHT_THEME = 2131755018;

    /**
     * These four colour keys are grouped here, but their values are spread out: system 2131755029,
     * user 2131755034, kernel 2131755015, usage 2131755033. Code that expects adjacent numbers for
     * related keys would not hold for this group.
     */
    public static final int PREFSKEY_SYSTEM_COLOR = 2131755029;
    public static final int PREFSKEY_USER_COLOR = 2131755034;
    public static final int PREFSKEY_KERNEL_COLOR = 2131755015;
    public static final int PREFSKEY_USAGE_COLOR = 2131755033;

    /**
     * PREFSKEY_BATT_MONITORING is 2131755011, just above PREFSKEY_BACKUP_LOCATION at 2131755010,
     * because "BAC" sorts before "BAT". PREFSKEY_LANGUAGE, on the next line, is 2131755016.
     */
    public static final int PREFSKEY_BATT_MONITORING = 2131755011;
    public static final int PREFSKEY_LANGUAGE = 2131755016;

    /**
     * PREFSKEY_APP_COLORS (2131755008) is lower than PREFSKEY_APP_DATA (2131755009) because
     * "APP_C" sorts before "APP_D", even though DATA is declared first here.
     */
    public static final int PREFSKEY_APP_DATA = 2131755009;
    public static final int PREFSKEY_APP_COLORS = 2131755008;

    /**
     * Worked case of the ordering rule: PREFSKEY_NOTIFICATION_SHORTCUT (2131755024) precedes
     * PREFSKEY_NOTIF_HIDDEN (2131755025). After "NOTIF", 'I' (0x49) sorts before '_' (0x5F).
     * PREFSKEY_MAIN_BUTTONS, 2131755023, sits just below both.
     */
    public static final int PREFSKEY_MAIN_BUTTONS = 2131755023;
    public static final int PREFSKEY_NOTIFICATION_SHORTCUT = 2131755024;
    public static final int PREFSKEY_NOTIF_HIDDEN = 2131755025;
    /**
     * The two reset keys take 2131755026 and 2131755027, in name order NAV_BAR then YES_NO.
     * PREFSKEY_SECONDARY_BACKUP_LOCATION follows them at 2131755028.
     */
    public static final int PREFSKEY_RESET_NAV_BAR = 2131755026;
    public static final int PREFSKEY_RESET_YES_NO = 2131755027;

    /**
     * The primary and secondary backup-location keys are far apart in value, 2131755010 and
     * 2131755028, because BACKUP and SECONDARY sort far apart. Only their names link them, not
     * their numbers.
     */
    public static final int PREFSKEY_BACKUP_LOCATION = 2131755010;
    public static final int PREFSKEY_SECONDARY_BACKUP_LOCATION = 2131755028;


    /**
     * The four log-colour keys take the run 2131755019 to 2131755022 in name order DEBUG, ERROR,
     * INFO, WARN. They are declared in the order INFO, DEBUG, WARN, ERROR, so the value shown on
     * each line does not rise down this group.
     */
    public static final int PREFSKEY_LOG_INFO_COLOR = 2131755021;
    public static final int PREFSKEY_LOG_DEBUG_COLOR = 2131755019;
    public static final int PREFSKEY_LOG_WARN_COLOR = 2131755022;
    public static final int PREFSKEY_LOG_ERROR_COLOR = 2131755020;

    /**
     * PREFSKEY_LANGUAGE_HELP is 2131755017, right after PREFSKEY_LANGUAGE at 2131755016. A name
     * that is a prefix of another sorts before it.
     */
    public static final int PREFSKEY_LANGUAGE_HELP = 2131755017;

    /**
     * PREFSKEY_ESTIMATES_DURATION, at 2131755012, falls between PREFSKEY_BATT_MONITORING
     * (2131755011) and PREFSKEY_FONT_SIZE (2131755013).
     */
    public static final int PREFSKEY_ESTIMATES_DURATION = 2131755012;

    /**
     * From here to abc_action_bar_home_description the lower-case constants are grouped by
     * feature. Most come from the prefs_ run, which covers every value from 2131755218 to
     * 2131755286 across 69 constants. A few are declared here although their values sit in other
     * runs further down. In this pair, flat_light (2131755258) is one above flat_dark (2131755257)
     * because 'd' sorts before 'l'.
     */
    public static final int prefs_shortcut_theme_flat_light = 2131755258;
    public static final int prefs_shortcut_theme_flat_dark = 2131755257;
    /**
     * prefs_shortcut_notif is 2131755253 but its _summary is 2131755256. The _remove (2131755254)
     * and _remove_summary (2131755255) names sort between them because "notif_r" comes before
     * "notif_s".
     */
    public static final int prefs_shortcut_notif = 2131755253;
    public static final int prefs_shortcut_notif_summary = 2131755256;

    public static final int prefs_shortcut_notif_remove = 2131755254;
    public static final int prefs_shortcut_notif_remove_summary = 2131755255;
    /**
     * The on value, 2131755233, is one above the off value, 2131755232, because "off" sorts before
     * "on". prefs_light_theme itself, declared further down, is 2131755231.
     */
    public static final int prefs_light_theme_on = 2131755233;
    public static final int prefs_light_theme_off = 2131755232;
    /**
     * prefs_notif_hidden is 2131755234, below its _off (2131755235) and _on (2131755236), although
     * it is declared after them.
     */
    public static final int prefs_notif_hidden_on = 2131755236;
    public static final int prefs_notif_hidden_off = 2131755235;
    public static final int prefs_notif_hidden = 2131755234;
    /**
     * Declared beside the notification-hidden entries, but its value, 2131755202, belongs to the
     * notification_channel_ run further down. That run jumps from 2131755201 to 2131755203 because
     * this constant is declared here.
     */
    public static final int notification_channel_hidden_title = 2131755202;
    /**
     * prefs_reset_nav_bar and its summary take 2131755239 and 2131755240. Adding a suffix to a
     * name puts it after the bare name.
     */
    public static final int prefs_reset_nav_bar = 2131755239;
    public static final int prefs_reset_nav_bar_summary = 2131755240;
    /**
     * text_close_navbar (2131755352), text_open_navbar (2131755444) and
     * text_confirm_remove_nav_bar (2131755357) are declared here, not among the other text_
     * constants. The text_ run below skips these three values at the points where these names
     * would sort.
     */
    public static final int text_close_navbar = 2131755352;
    public static final int text_open_navbar = 2131755444;
    public static final int text_confirm_remove_nav_bar = 2131755357;
    /**
     * prefs_reset_yes_no and its summary take 2131755241 and 2131755242, right after the nav-bar
     * pair, because "reset_n" sorts before "reset_y".
     */
    public static final int prefs_reset_yes_no = 2131755241;
    public static final int prefs_reset_yes_no_summary = 2131755242;
    /**
     * Every prefs_summary_ name sorts before the prefs_tab_ and prefs_title_ names. Summaries
     * therefore fill 2131755259 to 2131755271 and titles fill 2131755276 to 2131755286. For usage
     * colour, that gives title 2131755285 and summary 2131755270, with the summary numerically
     * lower.
     */
    public static final int prefs_title_usage_color = 2131755285;
    public static final int prefs_summary_usage_color = 2131755270;
    public static final int prefs_title_system_color = 2131755282;
    public static final int prefs_summary_system_color = 2131755267;
    public static final int prefs_title_user_color = 2131755286;
    public static final int prefs_summary_user_color = 2131755271;
    public static final int prefs_title_kernel_color = 2131755279;
    public static final int prefs_summary_kernel_color = 2131755262;
    /**
     * prefs_screen_active_tweaks and its summary take 2131755243 and 2131755244, the lowest of the
     * prefs_screen_ names, because "a" is the first letter after "screen_".
     */
    public static final int prefs_screen_active_tweaks = 2131755243;
    public static final int prefs_screen_active_tweaks_summary = 2131755244;
    /**
     * prefs_app_data, at 2131755218, is the lowest value of the prefs_ run, and its summary
     * follows at 2131755219.
     */
    public static final int prefs_app_data = 2131755218;
    public static final int prefs_app_data_summary = 2131755219;
    public static final int prefs_screen_main_button = 2131755249;
    public static final int prefs_screen_main_button_summary = 2131755250;
    /**
     * prefs_notifs_title is 2131755238. Its summary, declared further down, is 2131755237. Both
     * sort after the prefs_notif_hidden names because '_' (0x5F) comes before 's'.
     */
    public static final int prefs_notifs_title = 2131755238;
    public static final int prefs_title_temperature = 2131755283;
    /**
     * prefs_default_battery_monitoring, at 2131755220, comes right after the prefs_app_data pair
     * and before prefs_font_size_default at 2131755221.
     */
    public static final int prefs_default_battery_monitoring = 2131755220;
    public static final int prefs_summary_temperature = 2131755268;
    /**
     * The icon-theme group spans 2131755222 to 2131755228. The digit '3' (0x33) sorts before
     * letters, so the _3d names (2131755223, 2131755224) precede the _android names (2131755225,
     * 2131755226), then _none (2131755227). The _summary is highest at 2131755228.
     */
    public static final int prefs_icon_theme = 2131755222;
    public static final int prefs_icon_theme_summary = 2131755228;
    public static final int prefs_icon_theme_android = 2131755225;
    public static final int prefs_icon_theme_android_theme = 2131755226;
    public static final int prefs_icon_theme_3d = 2131755223;
    public static final int prefs_icon_theme_3d_theme = 2131755224;
    public static final int prefs_icon_theme_none = 2131755227;
    /**
     * prefs_light_theme is 2131755231, just below its _off and _on variants declared earlier, and
     * just above prefs_inapp_title (2131755230).
     */
    public static final int prefs_light_theme = 2131755231;

    /**
     * prefs_font_size_default is 2131755221. prefs_title_font_size and prefs_summary_font_size
     * sort elsewhere, at 2131755277 and 2131755260.
     */
    public static final int prefs_font_size_default = 2131755221;

    /**
     * The refresh-rate pair is reversed relative to declaration: _warning is 2131755265 and the
     * _notif_ entry on the next line is 2131755264, because "notif" sorts before "refresh".
     */
    public static final int prefs_summary_refresh_rate_warning = 2131755265;
    public static final int prefs_summary_notif_refresh_rate = 2131755264;
    public static final int prefs_title_font_size = 2131755277;
    public static final int prefs_summary_font_size = 2131755260;
    /**
     * In this pair the suffix, not the prefix, names the role. The _summary (2131755272) sorts
     * before the _title (2131755273), the opposite of the prefs_summary_/prefs_title_ pairs above.
     */
    public static final int prefs_tab_font_size_title = 2131755273;
    public static final int prefs_tab_font_size_summary = 2131755272;
    public static final int prefs_summary_general_font_size = 2131755261;
    /**
     * The tab-style pair follows the same suffix pattern: title 2131755275 above summary
     * 2131755274. Both sit just above the tab font-size pair because "font" sorts before "style".
     */
    public static final int prefs_tab_style_title = 2131755275;
    public static final int prefs_tab_style_summary = 2131755274;
    public static final int prefs_title_language = 2131755280;
    public static final int prefs_summary_language = 2131755263;
    public static final int prefs_title_translate = 2131755284;
    public static final int prefs_summary_translate = 2131755269;
    public static final int prefs_title_support = 2131755281;
    public static final int prefs_summary_support = 2131755266;
    public static final int prefs_title_help = 2131755278;
    /**
     * prefs_screen_theme_summary (2131755252) is declared before prefs_screen_theme (2131755251).
     * The declaration order in this group does not track value.
     */
    public static final int prefs_screen_theme_summary = 2131755252;
    public static final int prefs_screen_theme = 2131755251;
    public static final int prefs_screen_general = 2131755247;
    public static final int prefs_screen_general_summary = 2131755248;
    public static final int prefs_screen_colors = 2131755245;
    public static final int prefs_screen_colors_summary = 2131755246;
    /**
     * prefs_inapp_title is 2131755230 and prefs_inapp_summary is 2131755229, so here too the
     * summary is one below the title.
     */
    public static final int prefs_inapp_title = 2131755230;
    public static final int prefs_inapp_summary = 2131755229;
    public static final int prefs_notifs_summary = 2131755237;
    /**
     * The backup-location title and summary are 2131755276 and 2131755259. These are the lowest
     * values in the title range and the summary range, because "backup" sorts first in both.
     */
    public static final int prefs_title_backup_location = 2131755276;
    public static final int prefs_summary_backup_location = 2131755259;


    /**
     * From this line to the end of the class, each declaration has a larger value than the one
     * before. A run jumps past values whose constants are declared above: for example,
     * permission_write_settings (2131755217) is followed by remove (2131755287), because the whole
     * prefs_ run sits between them.
     */
    public static final int abc_action_bar_home_description = 2131755035;
    public static final int abc_action_bar_up_description = 2131755036;
    public static final int abc_action_menu_overflow_description = 2131755037;
    public static final int abc_action_mode_done = 2131755038;
    public static final int abc_activity_chooser_view_see_all = 2131755039;
    /**
     * abc_activitychooserview_choose_application (2131755040) follows
     * abc_activity_chooser_view_see_all (2131755039) because after "abc_activity", '_' sorts
     * before 'c'.
     */
    public static final int abc_activitychooserview_choose_application = 2131755040;
    public static final int abc_capital_off = 2131755041;
    public static final int abc_capital_on = 2131755042;
    public static final int abc_menu_alt_shortcut_label = 2131755043;
    public static final int abc_menu_ctrl_shortcut_label = 2131755044;
    public static final int abc_menu_delete_shortcut_label = 2131755045;
    public static final int abc_menu_enter_shortcut_label = 2131755046;
    public static final int abc_menu_function_shortcut_label = 2131755047;
    public static final int abc_menu_meta_shortcut_label = 2131755048;
    public static final int abc_menu_shift_shortcut_label = 2131755049;
    public static final int abc_menu_space_shortcut_label = 2131755050;
    public static final int abc_menu_sym_shortcut_label = 2131755051;
    public static final int abc_prepend_shortcut_label = 2131755052;
    public static final int abc_search_hint = 2131755053;
    public static final int abc_searchview_description_clear = 2131755054;
    public static final int abc_searchview_description_query = 2131755055;
    public static final int abc_searchview_description_search = 2131755056;
    public static final int abc_searchview_description_submit = 2131755057;
    public static final int abc_searchview_description_voice = 2131755058;
    public static final int abc_shareactionprovider_share_with = 2131755059;
    public static final int abc_shareactionprovider_share_with_application = 2131755060;
    public static final int abc_toolbar_collapse_description = 2131755061;
    public static final int activity_explorer = 2131755062;
    /**
     * Worked case: app_name (2131755063) precedes appbar_scrolling_view_behavior (2131755064)
     * because after "app", '_' (0x5F) sorts before 'b'.
     */
    public static final int app_name = 2131755063;
    public static final int appbar_scrolling_view_behavior = 2131755064;
    public static final int automatic = 2131755065;
    public static final int bottom_sheet_behavior = 2131755066;
    public static final int button_backup = 2131755067;
    public static final int button_clear = 2131755068;
    public static final int button_details = 2131755069;
    public static final int button_filter = 2131755070;
    public static final int button_kill = 2131755071;
    public static final int button_loadlog = 2131755072;
    public static final int button_multi_off = 2131755073;
    public static final int button_multi_on = 2131755074;
    public static final int button_open_backup = 2131755075;
    /**
     * button_optim (2131755076) precedes button_optim_battery (2131755077), and button_test
     * (2131755089) precedes button_tests (2131755090). In each pair the shorter name is a prefix
     * of the longer one, so it comes first.
     */
    public static final int button_optim = 2131755076;
    public static final int button_optim_battery = 2131755077;
    public static final int button_predefined = 2131755078;
    public static final int button_rename = 2131755079;
    public static final int button_reset = 2131755080;
    public static final int button_restore = 2131755081;
    public static final int button_savelog = 2131755082;
    public static final int button_select_all = 2131755083;
    public static final int button_select_user = 2131755084;
    public static final int button_share = 2131755085;
    public static final int button_sort_data = 2131755086;
    public static final int button_statistics = 2131755087;
    public static final int button_stop = 2131755088;
    public static final int button_test = 2131755089;
    public static final int button_tests = 2131755090;
    public static final int button_usage = 2131755091;
    public static final int button_usage_full = 2131755092;
    public static final int character_counter_content_description = 2131755093;
    public static final int character_counter_overflowed_content_description = 2131755094;
    public static final int character_counter_pattern = 2131755095;
    public static final int chip_text = 2131755096;
    public static final int clear_calllog = 2131755097;
    public static final int clear_sms = 2131755098;
    public static final int clear_text_end_icon_content_description = 2131755099;
    public static final int common_google_play_services_unknown_issue = 2131755100;
    public static final int debug_density = 2131755101;
    public static final int donate = 2131755102;
    public static final int easy_debug_text = 2131755103;
    public static final int easy_debug_title = 2131755104;
    public static final int easy_donate_text = 2131755105;
    public static final int easy_rate_text = 2131755106;
    public static final int easy_rate_title = 2131755107;
    public static final int easy_reboot_title = 2131755108;
    public static final int easy_support_text = 2131755109;
    public static final int easy_support_title = 2131755110;
    public static final int easy_version_text = 2131755111;
    public static final int easy_version_title = 2131755112;
    public static final int error_icon_content_description = 2131755113;
    public static final int export_settings = 2131755114;
    public static final int export_settings_summary = 2131755115;
    /**
     * exported_settings (2131755116) comes after export_settings_summary (2131755115) because
     * after "export", '_' sorts before 'e'. exporting_settings (2131755117) follows because 'd'
     * sorts before 'i'.
     */
    public static final int exported_settings = 2131755116;
    public static final int exporting_settings = 2131755117;
    public static final int exposed_dropdown_menu_content_description = 2131755118;
    public static final int fab_transformation_scrim_behavior = 2131755119;
    public static final int fab_transformation_sheet_behavior = 2131755120;
    /**
     * The four duration names take 2131755121 to 2131755124 in the order fifteen_minutes,
     * fifteen_seconds, five_minutes, five_seconds, since "fif" sorts before "fiv".
     */
    public static final int fifteen_minutes = 2131755121;
    public static final int fifteen_seconds = 2131755122;
    public static final int five_minutes = 2131755123;
    public static final int five_seconds = 2131755124;
    public static final int from_provider = 2131755125;
    public static final int go_pro = 2131755126;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755128;
    public static final int icon_content_description = 2131755129;
    public static final int import_settings = 2131755130;
    public static final int import_settings_summary = 2131755131;
    public static final int imported_settings = 2131755132;
    public static final int importing_settings = 2131755133;
    public static final int inapp_owned = 2131755134;
    public static final int inapp_unsupported = 2131755135;
    public static final int locked = 2131755139;
    public static final int manage = 2131755140;
    public static final int manage_long = 2131755141;
    public static final int menu_clone = 2131755142;
    public static final int menu_copy = 2131755143;
    public static final int menu_disable = 2131755144;
    public static final int menu_download = 2131755145;
    public static final int menu_edit = 2131755146;
    public static final int menu_enable = 2131755147;
    public static final int menu_explore = 2131755148;
    public static final int menu_help = 2131755149;
    public static final int menu_info = 2131755150;
    public static final int menu_on_boot = 2131755151;
    public static final int menu_online_help = 2131755152;
    public static final int menu_pause = 2131755153;
    public static final int menu_play = 2131755154;
    public static final int menu_record_delete_all = 2131755155;
    public static final int menu_reload = 2131755156;
    public static final int menu_reset = 2131755157;
    public static final int menu_run = 2131755158;
    public static final int menu_select_all = 2131755159;
    public static final int menu_select_none = 2131755160;
    public static final int menu_send = 2131755161;
    public static final int menu_settings = 2131755162;
    public static final int menu_sort_memory = 2131755163;
    public static final int menu_sort_name = 2131755164;
    public static final int menu_text_search = 2131755165;
    public static final int mtrl_badge_numberless_content_description = 2131755166;
    public static final int mtrl_chip_close_icon_content_description = 2131755167;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131755168;
    public static final int mtrl_picker_a11y_next_month = 2131755169;
    public static final int mtrl_picker_a11y_prev_month = 2131755170;
    public static final int mtrl_picker_announce_current_selection = 2131755171;
    public static final int mtrl_picker_cancel = 2131755172;
    public static final int mtrl_picker_confirm = 2131755173;
    public static final int mtrl_picker_date_format = 2131755174;
    public static final int mtrl_picker_date_format_without_year = 2131755175;
    public static final int mtrl_picker_date_header_selected = 2131755176;
    public static final int mtrl_picker_date_header_title = 2131755177;
    public static final int mtrl_picker_date_header_unselected = 2131755178;
    public static final int mtrl_picker_day_of_week_column_header = 2131755179;
    public static final int mtrl_picker_invalid_format = 2131755180;
    public static final int mtrl_picker_invalid_range = 2131755181;
    public static final int mtrl_picker_navigate_to_year_description = 2131755182;
    public static final int mtrl_picker_out_of_range = 2131755183;
    public static final int mtrl_picker_range_header_only_end_selected = 2131755184;
    public static final int mtrl_picker_range_header_only_start_selected = 2131755185;
    public static final int mtrl_picker_range_header_selected = 2131755186;
    public static final int mtrl_picker_range_header_title = 2131755187;
    public static final int mtrl_picker_range_header_unselected = 2131755188;
    public static final int mtrl_picker_save = 2131755189;
    public static final int mtrl_picker_text_input_date_format = 2131755190;
    public static final int mtrl_picker_text_input_date_hint = 2131755191;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131755192;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131755193;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755194;
    public static final int mtrl_picker_toggle_to_day_selection = 2131755195;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131755196;
    public static final int mtrl_picker_toggle_to_year_selection = 2131755197;
    public static final int no_permission = 2131755198;
    public static final int normal = 2131755199;
    public static final int notification_channel_general = 2131755200;
    public static final int notification_channel_general_title = 2131755201;
    /**
     * notification_channel_installation is 2131755203, not 2131755202, because
     * notification_channel_hidden_title, declared near the top, holds 2131755202.
     */
    public static final int notification_channel_installation = 2131755203;
    public static final int notification_channel_installation_title = 2131755204;
    public static final int notification_channel_progress = 2131755205;
    public static final int notification_channel_progress_title = 2131755206;
    public static final int one_minute = 2131755207;
    public static final int open_long = 2131755208;
    public static final int password_toggle_content_description = 2131755209;
    public static final int path_password_eye = 2131755210;
    public static final int path_password_eye_mask_strike_through = 2131755211;
    public static final int path_password_eye_mask_visible = 2131755212;
    public static final int path_password_strike_through = 2131755213;
    public static final int permission_alert = 2131755214;
    public static final int permission_read_external = 2131755215;
    public static final int permission_ringer = 2131755216;
    public static final int permission_write_settings = 2131755217;
    /**
     * remove, at 2131755287, is one above prefs_title_user_color (2131755286), the last value of
     * the prefs_ run declared above. "prefs" sorts before "remove".
     */
    public static final int remove = 2131755287;
    public static final int required_permission = 2131755288;
    public static final int s1 = 2131755289;
    public static final int s2 = 2131755290;
    public static final int s3 = 2131755291;
    public static final int s4 = 2131755292;
    public static final int s5 = 2131755293;
    public static final int s6 = 2131755294;
    public static final int s7 = 2131755295;
    public static final int screen_stat_high = 2131755296;
    public static final int screen_stat_highest = 2131755297;
    public static final int screen_stat_low = 2131755298;
    public static final int screen_stat_lowest = 2131755299;
    public static final int screen_stat_medium = 2131755300;
    public static final int search_build_prop_hint = 2131755301;
    public static final int search_menu_title = 2131755302;
    public static final int seconds = 2131755303;
    public static final int settings_file = 2131755304;
    public static final int show = 2131755305;
    public static final int space_not_supported = 2131755306;
    public static final int stat_type_since_charged = 2131755307;
    public static final int stat_type_since_ref = 2131755308;
    public static final int stat_type_since_unplugged = 2131755309;
    /**
     * status_bar_notification_info_overflow (2131755310) comes after the stat_type_ names
     * (2131755307 to 2131755309) because after "stat", '_' sorts before 'u'.
     */
    public static final int status_bar_notification_info_overflow = 2131755310;
    public static final int style_blue = 2131755311;
    public static final int style_button_color = 2131755312;
    public static final int style_green = 2131755313;
    public static final int style_hidden = 2131755314;
    public static final int style_ics = 2131755315;
    public static final int style_ics_engraved = 2131755316;
    public static final int style_orange = 2131755317;
    public static final int style_red = 2131755318;
    public static final int system_default = 2131755319;
    public static final int tab_graphics = 2131755320;
    public static final int tab_past_stats = 2131755321;
    public static final int tab_style_bottom = 2131755322;
    public static final int tab_style_top = 2131755323;
    /**
     * temp_c, temp_f and temp_k take the consecutive values 2131755324 to 2131755326 in letter
     * order.
     */
    public static final int temp_c = 2131755324;
    public static final int temp_f = 2131755325;
    public static final int temp_k = 2131755326;
    public static final int ten_minutes = 2131755327;
    public static final int ten_seconds = 2131755328;
    public static final int text_abort = 2131755329;
    public static final int text_aid = 2131755330;
    public static final int text_all = 2131755331;
    public static final int text_all_apps = 2131755332;
    public static final int text_all_succeeded = 2131755333;
    public static final int text_all_succeeded_reboot = 2131755334;
    public static final int text_all_succeeded_reboot_required = 2131755335;
    /**
     * text_allowed (2131755336) follows text_all_succeeded_reboot_required (2131755335). After
     * "text_all", '_' sorts before 'o', so every text_all_ name comes first.
     */
    public static final int text_allowed = 2131755336;
    public static final int text_analyzing_content = 2131755337;
    public static final int text_analyzing_prepare = 2131755338;
    public static final int text_app_data_android = 2131755339;
    public static final int text_app_data_custom = 2131755340;
    public static final int text_app_data_sd_root = 2131755341;
    public static final int text_app_id = 2131755342;
    public static final int text_applying = 2131755343;
    public static final int text_auto = 2131755344;
    public static final int text_average = 2131755345;
    public static final int text_backup_call_log = 2131755346;
    public static final int text_backup_sms = 2131755347;
    public static final int text_backups = 2131755348;
    public static final int text_blocked = 2131755349;
    public static final int text_brightness = 2131755350;
    public static final int text_cell_standby = 2131755351;
    /**
     * text_coming_soon is 2131755353, two above text_cell_standby (2131755351). The value in
     * between belongs to text_close_navbar, declared near the top.
     */
    public static final int text_coming_soon = 2131755353;
    public static final int text_confirm_favs_delete = 2131755354;
    public static final int text_confirm_favs_uri_delete = 2131755355;
    public static final int text_confirm_net_delete = 2131755356;
    /**
     * text_confirm_reset is 2131755358, two above text_confirm_net_delete (2131755356).
     * text_confirm_remove_nav_bar, declared near the top, holds 2131755357.
     */
    public static final int text_confirm_reset = 2131755358;
    public static final int text_copy_to_clipboard = 2131755359;
    public static final int text_copying = 2131755360;
    public static final int text_cpu = 2131755361;
    public static final int text_cpu_freq = 2131755362;
    public static final int text_custom = 2131755363;
    public static final int text_custom_event = 2131755364;
    public static final int text_data = 2131755365;
    public static final int text_delete = 2131755366;
    public static final int text_device_idle = 2131755367;
    public static final int text_disabled = 2131755368;
    public static final int text_edit_net = 2131755369;
    public static final int text_enabled = 2131755370;
    public static final int text_event_type = 2131755371;
    public static final int text_every = 2131755372;
    public static final int text_extra_large = 2131755373;
    public static final int text_failed_import_backup = 2131755374;
    public static final int text_failed_import_file = 2131755375;
    public static final int text_failed_import_settings = 2131755376;
    public static final int text_fav_name = 2131755377;
    public static final int text_fav_path = 2131755378;
    public static final int text_favs = 2131755379;
    public static final int text_free_unlocked = 2131755380;
    public static final int text_graphic_length = 2131755381;
    public static final int text_grid_length = 2131755382;
    public static final int text_group = 2131755383;
    public static final int text_hide_all_items = 2131755384;
    public static final int text_hide_item = 2131755385;
    public static final int text_hide_permanently = 2131755386;
    public static final int text_iid = 2131755387;
    public static final int text_imported_file = 2131755388;
    public static final int text_importing_file = 2131755389;
    public static final int text_initd = 2131755390;
    public static final int text_install_feature = 2131755391;
    public static final int text_install_free_unlocked = 2131755392;
    public static final int text_internal = 2131755393;
    public static final int text_jours = 2131755394;
    public static final int text_kernel = 2131755395;
    public static final int text_key = 2131755396;
    public static final int text_large = 2131755397;
    public static final int text_large_tablet = 2131755398;
    public static final int text_loading = 2131755399;
    public static final int text_memory = 2131755400;
    public static final int text_moving = 2131755401;
    public static final int text_n_a = 2131755402;
    public static final int text_name = 2131755403;
    public static final int text_net = 2131755404;
    public static final int text_net_domain = 2131755405;
    public static final int text_net_domain_hint = 2131755406;
    public static final int text_net_duplicate = 2131755407;
    public static final int text_net_name = 2131755408;
    public static final int text_net_name_hint = 2131755409;
    public static final int text_net_password = 2131755410;
    public static final int text_net_password_hint = 2131755411;
    public static final int text_net_path = 2131755412;
    public static final int text_net_path_hint = 2131755413;
    public static final int text_net_path_hint_required = 2131755414;
    public static final int text_net_server = 2131755415;
    public static final int text_net_server_hint = 2131755416;
    public static final int text_net_user = 2131755417;
    public static final int text_net_user_hint = 2131755418;
    public static final int text_new = 2131755419;
    public static final int text_next = 2131755420;
    public static final int text_no = 2131755421;
    public static final int text_no_access = 2131755422;
    public static final int text_no_all = 2131755423;
    /**
     * text_no_applications (2131755424) follows text_no_all (2131755423) because "al" sorts before
     * "ap".
     */
    public static final int text_no_applications = 2131755424;
    public static final int text_no_history = 2131755425;
    public static final int text_no_service = 2131755426;
    public static final int text_no_stats = 2131755427;
    public static final int text_no_tests = 2131755428;
    public static final int text_no_usage = 2131755429;
    public static final int text_normal_tablet = 2131755430;
    public static final int text_not_available = 2131755431;
    /**
     * text_notif_removed (2131755432) follows text_not_available (2131755431) because after "not",
     * '_' sorts before 'i'.
     */
    public static final int text_notif_removed = 2131755432;
    public static final int text_off = 2131755433;
    public static final int text_on = 2131755434;
    public static final int text_on_boot = 2131755435;
    public static final int text_op_background = 2131755436;
    public static final int text_op_failed = 2131755437;
    public static final int text_op_failed_on = 2131755438;
    public static final int text_op_interrupted = 2131755439;
    public static final int text_op_path_error = 2131755440;
    public static final int text_op_success = 2131755441;
    public static final int text_open = 2131755442;
    public static final int text_open_app_stats = 2131755443;
    /**
     * text_open_settings is 2131755445, two above text_open_app_stats (2131755443).
     * text_open_navbar, declared near the top, holds 2131755444.
     */
    public static final int text_open_settings = 2131755445;
    public static final int text_others = 2131755446;
    public static final int text_overwrite = 2131755447;
    public static final int text_packages = 2131755448;
    public static final int text_paid_url = 2131755449;
    public static final int text_path = 2131755450;
    public static final int text_permissions = 2131755451;
    public static final int text_phone_idle = 2131755452;
    public static final int text_preparing = 2131755453;
    public static final int text_previous = 2131755454;
    public static final int text_processing = 2131755455;
    public static final int text_prop_edit = 2131755456;
    public static final int text_rate_app_url = 2131755457;
    public static final int text_read = 2131755458;
    public static final int text_refresh = 2131755459;
    public static final int text_remove_linked_backup = 2131755460;
    public static final int text_request_support = 2131755461;
    public static final int text_request_translation = 2131755462;
    public static final int text_requires_usage_stats = 2131755464;
    public static final int text_reset_yes_no_confirmation = 2131755465;
    public static final int text_save_name = 2131755466;
    public static final int text_sd = 2131755467;
    public static final int text_search_nothing_found = 2131755468;
    public static final int text_select = 2131755469;
    public static final int text_select_path = 2131755470;
    public static final int text_select_script = 2131755471;
    public static final int text_select_settings_import = 2131755472;
    public static final int text_select_shortcut = 2131755473;
    public static final int text_select_value = 2131755474;
    public static final int text_select_voltage = 2131755475;
    public static final int text_share_using = 2131755476;
    public static final int text_share_with = 2131755477;
    public static final int text_shortcut_open_app_stats = 2131755478;
    public static final int text_shortcut_separator_popups = 2131755479;
    public static final int text_show_all_items = 2131755480;
    public static final int text_shutdown = 2131755481;
    public static final int text_small = 2131755482;
    public static final int text_start_stop = 2131755483;
    /**
     * The startup result names take 2131755484 to 2131755487 as disable_ko, disable_ok, enable_ko,
     * enable_ok, because 'd' sorts before 'e' and 'k' before 'o'.
     */
    public static final int text_startup_disable_ko = 2131755484;
    public static final int text_startup_disable_ok = 2131755485;
    public static final int text_startup_enable_ko = 2131755486;
    public static final int text_startup_enable_ok = 2131755487;
    public static final int text_stat_awake = 2131755488;
    public static final int text_stat_bt = 2131755489;
    public static final int text_stat_screen = 2131755490;
    public static final int text_stat_wifi = 2131755491;
    public static final int text_stats_starts = 2131755492;
    public static final int text_storage_issue = 2131755493;
    public static final int text_summary = 2131755494;
    public static final int text_system = 2131755495;
    public static final int text_temperature = 2131755496;
    public static final int text_time = 2131755497;
    public static final int text_total = 2131755498;
    public static final int text_unaffected = 2131755499;
    public static final int text_update_media = 2131755500;
    public static final int text_user = 2131755501;
    public static final int text_value = 2131755502;
    public static final int text_very_small = 2131755503;
    public static final int text_voice_calls = 2131755504;
    public static final int text_voltage = 2131755505;
    public static final int text_yes = 2131755506;
    public static final int text_yes_all = 2131755507;
    public static final int text_yes_no_do_not_ask_again = 2131755508;
    public static final int text_yes_no_do_not_say_again = 2131755509;
    public static final int text_zipping = 2131755510;
    public static final int thank_you = 2131755511;
    public static final int thirty_minutes = 2131755512;
    public static final int thirty_seconds = 2131755513;
    public static final int title_backup_call_log = 2131755514;
    public static final int title_backup_sms = 2131755515;
    public static final int title_rename_file = 2131755516;
    public static final int title_rename_folder = 2131755517;
    public static final int translation = 2131755518;
    public static final int tripple_dots = 2131755519;
    public static final int two_minutes = 2131755520;
    public static final int usage_type_all = 2131755555;
    public static final int usage_type_screen_off = 2131755556;
    public static final int usage_type_screen_on = 2131755557;
    public static final int versioning_check_box = 2131755558;
    public static final int versioning_title = 2131755559;
    public static final int warning_phone_test_screen = 2131755560;
    public static final int widget_cores = 2131755561;
    public static final int widget_free_extsd = 2131755562;
    public static final int widget_free_int = 2131755563;
    public static final int widget_free_mem = 2131755564;
    public static final int widget_free_sd = 2131755565;
    public static final int widget_free_sys = 2131755566;
    /**
     * widget_freq (2131755567) follows the widget_free_ names (2131755562 to 2131755566) because
     * after "widget_fre", "e_" sorts before "q".
     */
    public static final int widget_freq = 2131755567;
    public static final int widget_gov = 2131755568;
    public static final int widget_gpu_freq = 2131755569;
    public static final int widget_gpu_load = 2131755570;
    public static final int widget_load = 2131755571;
    public static final int widget_pc = 2131755573;
    public static final int widget_sleep = 2131755574;
    public static final int widget_temp = 2131755575;
    public static final int widget_used_extsd = 2131755576;
    public static final int widget_used_int = 2131755577;
    public static final int widget_used_mem = 2131755578;
    public static final int widget_used_sd = 2131755579;
    public static final int widget_used_sys = 2131755580;
    public static final int yes_no_app_data_linked = 2131755581;
    public static final int yes_no_move_app_data = 2131755582;
    public static final int yes_no_premission_internet_firewall = 2131755583;
    public static final int yes_no_premission_internet_firewall_warning = 2131755584;
    public static final int yes_no_remove_sd_protection = 2131755585;
    /**
     * yes_no_translation holds 2131755586, the highest value in the class. That is 15728061 below
     * Integer.MAX_VALUE (2147483647), so every value fits in a positive int.
     */
    public static final int yes_no_translation = 2131755586;
}
