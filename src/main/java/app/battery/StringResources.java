/*
 * Holds named int constants, one per string key, so other code can refer to a key by name instead
 * of by raw number. The fields are listed alphabetically, and their values rise strictly with the
 * names, from 0x7F10001B at the top to 0x7F100240 at the bottom, so no two fields share a value.
 * Most fields get their value in their own declaration. A few are declared blank and are given
 * values in the static block at the end; their numbers still fall into the same ascending
 * sequence.
 */
package app.battery;

/**
 * Being final, the class cannot be subclassed, and it declares no methods. Its only runtime
 * behavior is class initialization, which runs the static block the first time one of the blank
 * fields is read.
 */
public final class StringResources {
    /**
     * The abc_ entries form a dense run with no gaps, from 0x7F10001B to 0x7F100035, one number
     * per name in alphabetical order. A new name placed inside this run would have no free number
     * between its neighbors that keeps the values ascending.
     */
    public static final int abc_action_bar_home_description = 0x7F10001B;
    public static final int abc_action_bar_up_description = 0x7F10001C;
    public static final int abc_action_menu_overflow_description = 0x7F10001D;
    public static final int abc_action_mode_done = 0x7F10001E;
    public static final int abc_activity_chooser_view_see_all = 0x7F10001F;
    public static final int abc_activitychooserview_choose_application = 0x7F100020;
    public static final int abc_capital_off = 0x7F100021;
    public static final int abc_capital_on = 0x7F100022;
    public static final int abc_menu_alt_shortcut_label = 0x7F100023;
    public static final int abc_menu_ctrl_shortcut_label = 0x7F100024;
    public static final int abc_menu_delete_shortcut_label = 0x7F100025;
    public static final int abc_menu_enter_shortcut_label = 0x7F100026;
    public static final int abc_menu_function_shortcut_label = 0x7F100027;
    public static final int abc_menu_meta_shortcut_label = 0x7F100028;
    public static final int abc_menu_shift_shortcut_label = 0x7F100029;
    public static final int abc_menu_space_shortcut_label = 0x7F10002A;
    public static final int abc_menu_sym_shortcut_label = 0x7F10002B;
    public static final int abc_prepend_shortcut_label = 0x7F10002C;
    public static final int abc_search_hint = 0x7F10002D;
    public static final int abc_searchview_description_clear = 0x7F10002E;
    public static final int abc_searchview_description_query = 0x7F10002F;
    public static final int abc_searchview_description_search = 0x7F100030;
    public static final int abc_searchview_description_submit = 0x7F100031;
    public static final int abc_searchview_description_voice = 0x7F100032;
    public static final int abc_shareactionprovider_share_with = 0x7F100033;
    public static final int abc_shareactionprovider_share_with_application = 0x7F100034;
    public static final int abc_toolbar_collapse_description = 0x7F100035;
    /**
     * Gaps begin here: app_name is 0x7F100037 and automatic is 0x7F100039, so no field in this
     * class holds 0x7F100036 or 0x7F100038. The class names only the numbers it declares.
     */
    public static final int app_name = 0x7F100037;
    public static final int automatic = 0x7F100039;
    /**
     * A field initialized with a literal, like this one, is a compile-time constant. Code compiled
     * against it embeds 0x7F10003B directly, so changing the number here does not reach
     * already-compiled callers until they are rebuilt. Such fields can also serve as switch case
     * labels.
     */
    public static final int button_backup = 0x7F10003B;
    public static final int button_details = 0x7F10003D;
    public static final int button_kill = 0x7F10003F;
    public static final int button_open_backup = 0x7F100043;
    public static final int button_optim = 0x7F100044;
    public static final int button_optim_battery = 0x7F100045;
    public static final int button_predefined = 0x7F100046;
    public static final int button_restore = 0x7F100049;
    public static final int button_sort_data = 0x7F10004E;
    public static final int button_statistics = 0x7F10004F;
    public static final int button_stop = 0x7F100050;
    public static final int button_test = 0x7F100051;
    public static final int button_tests = 0x7F100052;
    public static final int button_usage = 0x7F100053;
    public static final int button_usage_full = 0x7F100054;
    public static final int clear_calllog = 0x7F100059;
    public static final int clear_sms = 0x7F10005A;
    /**
     * These duration-named fields run from fifteen_minutes at 0x7F100071 to five_seconds at
     * 0x7F100074 in name order, not by the spans their names mention, so their numeric order
     * cannot be used to sort spans.
     */
    public static final int fifteen_minutes = 0x7F100071;
    public static final int fifteen_seconds = 0x7F100072;
    public static final int five_minutes = 0x7F100073;
    public static final int five_seconds = 0x7F100074;
    /**
     * label_gps, label_wifi and label_wifi_scans are blank finals. Java requires the static block
     * to assign each of them exactly once, and rejects the class if an assignment is missing or
     * repeated. Their values exist only after class initialization, so they are not inlined into
     * callers and cannot appear as switch case labels.
     */
    public static final int label_gps;
    public static final int label_wifi;
    public static final int label_wifi_scans;
    /**
     * Literal initialization resumes at 0x7F100084, just above label_wifi_scans at 0x7F100082 from
     * the static block. The blank fields therefore still fit the ascending sequence by name.
     */
    public static final int manage = 0x7F100084;
    public static final int menu_clone = 0x7F100086;
    public static final int menu_copy = 0x7F100087;
    public static final int menu_disable = 0x7F100088;
    public static final int menu_download = 0x7F100089;
    public static final int menu_edit = 0x7F10008A;
    public static final int menu_enable = 0x7F10008B;
    public static final int menu_explore = 0x7F10008C;
    public static final int menu_on_boot = 0x7F10008F;
    public static final int menu_record_delete_all = 0x7F100093;
    public static final int menu_run = 0x7F100096;
    public static final int menu_settings = 0x7F10009A;
    public static final int menu_sort_memory = 0x7F10009B;
    public static final int menu_sort_name = 0x7F10009C;
    /**
     * normal, at 0x7F1000BF, follows menu_sort_name at 0x7F10009C. This is one of the larger jumps
     * in the list: the 34 numbers between them have no field here.
     */
    public static final int normal = 0x7F1000BF;
    public static final int one_minute = 0x7F1000C7;
    public static final int permission_alert = 0x7F1000CE;
    public static final int permission_ringer = 0x7F1000D0;
    public static final int permission_write_settings = 0x7F1000D1;
    public static final int prefs_screen_active_tweaks = 0x7F1000EB;
    public static final int prefs_screen_active_tweaks_summary = 0x7F1000EC;
    public static final int prefs_summary_backup_location = 0x7F1000FB;
    public static final int prefs_summary_notif_refresh_rate = 0x7F100100;
    public static final int prefs_title_backup_location = 0x7F10010C;
    public static final int remove = 0x7F100117;
    /**
     * The five screen_stat_ fields are sorted by name, so 0x7F100120 to 0x7F100124 run high,
     * highest, low, lowest, medium.
     */
    public static final int screen_stat_high = 0x7F100120;
    public static final int screen_stat_highest = 0x7F100121;
    public static final int screen_stat_low = 0x7F100122;
    public static final int screen_stat_lowest = 0x7F100123;
    public static final int screen_stat_medium = 0x7F100124;
    public static final int search_build_prop_hint = 0x7F100125;
    public static final int search_menu_title = 0x7F100126;
    public static final int seconds = 0x7F100127;
    public static final int stat_type_since_charged = 0x7F10012B;
    public static final int stat_type_since_ref = 0x7F10012C;
    public static final int stat_type_since_unplugged = 0x7F10012D;
    public static final int status_bar_notification_info_overflow = 0x7F10012E;
    /**
     * style_blue is 0x7F10012F and style_green is 0x7F100131, so 0x7F100130 has no field between
     * them.
     */
    public static final int style_blue = 0x7F10012F;
    public static final int style_green = 0x7F100131;
    public static final int style_hidden = 0x7F100132;
    public static final int style_ics = 0x7F100133;
    public static final int style_ics_engraved = 0x7F100134;
    public static final int style_orange = 0x7F100135;
    public static final int style_red = 0x7F100136;
    public static final int tab_graphics = 0x7F100138;
    public static final int tab_past_stats = 0x7F100139;
    public static final int ten_minutes = 0x7F10013F;
    public static final int ten_seconds = 0x7F100140;
    /**
     * The text_ group is the largest block, running from 0x7F100143 to 0x7F1001F1. Looking up a
     * key by name or by value gives the same order, because name order and numeric order agree
     * here as they do elsewhere in the class.
     */
    public static final int text_all = 0x7F100143;
    public static final int text_all_apps = 0x7F100144;
    public static final int text_all_succeeded_reboot_required = 0x7F100147;
    public static final int text_allowed = 0x7F100148;
    public static final int text_applying = 0x7F10014F;
    public static final int text_auto = 0x7F100150;
    public static final int text_average = 0x7F100151;
    public static final int text_backup_call_log = 0x7F100152;
    public static final int text_backup_sms = 0x7F100153;
    public static final int text_backups = 0x7F100154;
    public static final int text_blocked = 0x7F100155;
    public static final int text_brightness = 0x7F100156;
    public static final int text_cell_standby = 0x7F100157;
    public static final int text_confirm_reset = 0x7F10015E;
    public static final int text_cpu = 0x7F100161;
    public static final int text_cpu_freq = 0x7F100162;
    public static final int text_custom_event = 0x7F100164;
    public static final int text_data = 0x7F100165;
    public static final int text_device_idle = 0x7F100167;
    public static final int text_disabled = 0x7F100168;
    public static final int text_enabled = 0x7F10016A;
    public static final int text_every = 0x7F10016C;
    public static final int text_free_unlocked = 0x7F100174;
    public static final int text_graphic_length = 0x7F100175;
    public static final int text_grid_length = 0x7F100176;
    public static final int text_hide_permanently = 0x7F10017A;
    public static final int text_importing_file = 0x7F10017D;
    public static final int text_install_free_unlocked = 0x7F100180;
    public static final int text_internal = 0x7F100181;
    public static final int text_jours = 0x7F100182;
    public static final int text_kernel = 0x7F100183;
    public static final int text_key = 0x7F100184;
    public static final int text_memory = 0x7F100188;
    public static final int text_n_a = 0x7F10018A;
    public static final int text_name = 0x7F10018B;
    /**
     * text_no_applications, at 0x7F1001A0, follows text_name at 0x7F10018B, leaving the 20 numbers
     * between them without a field.
     */
    public static final int text_no_applications = 0x7F1001A0;
    public static final int text_no_history = 0x7F1001A1;
    public static final int text_no_service = 0x7F1001A2;
    public static final int text_no_stats = 0x7F1001A3;
    public static final int text_no_tests = 0x7F1001A4;
    public static final int text_no_usage = 0x7F1001A5;
    public static final int text_off = 0x7F1001A9;
    public static final int text_on = 0x7F1001AA;
    public static final int text_open = 0x7F1001B2;
    public static final int text_open_app_stats = 0x7F1001B3;
    public static final int text_packages = 0x7F1001B8;
    public static final int text_path = 0x7F1001BA;
    public static final int text_permissions = 0x7F1001BB;
    public static final int text_phone_idle = 0x7F1001BC;
    public static final int text_prop_edit = 0x7F1001C0;
    public static final int text_refresh = 0x7F1001C3;
    public static final int text_requires_usage_stats = 0x7F1001C8;
    public static final int text_save_name = 0x7F1001CA;
    public static final int text_sd = 0x7F1001CB;
    public static final int text_select = 0x7F1001CD;
    public static final int text_select_script = 0x7F1001CF;
    public static final int text_select_settings_import = 0x7F1001D0;
    public static final int text_shortcut_open_app_stats = 0x7F1001D6;
    public static final int text_shortcut_separator_popups = 0x7F1001D7;
    public static final int text_start_stop = 0x7F1001DB;
    public static final int text_startup_disable_ko = 0x7F1001DC;
    public static final int text_startup_disable_ok = 0x7F1001DD;
    public static final int text_startup_enable_ko = 0x7F1001DE;
    public static final int text_startup_enable_ok = 0x7F1001DF;
    public static final int text_stat_awake = 0x7F1001E0;
    public static final int text_stat_bt = 0x7F1001E1;
    public static final int text_stat_screen = 0x7F1001E2;
    public static final int text_stat_wifi = 0x7F1001E3;
    public static final int text_stats_starts = 0x7F1001E4;
    public static final int text_storage_issue = 0x7F1001E5;
    public static final int text_summary = 0x7F1001E6;
    public static final int text_temperature = 0x7F1001E8;
    public static final int text_time = 0x7F1001E9;
    public static final int text_total = 0x7F1001EA;
    public static final int text_unaffected = 0x7F1001EB;
    public static final int text_user = 0x7F1001ED;
    public static final int text_value = 0x7F1001EE;
    public static final int text_voice_calls = 0x7F1001F0;
    public static final int text_voltage = 0x7F1001F1;
    public static final int thirty_minutes = 0x7F1001F8;
    public static final int thirty_seconds = 0x7F1001F9;
    public static final int title_backup_call_log = 0x7F1001FA;
    public static final int title_backup_sms = 0x7F1001FB;
    /**
     * tripple_dots at 0x7F1001FF and two_minutes at 0x7F100200 close the literal run. The
     * uid_name_ fields that follow continue from 0x7F100201, with their values set in the static
     * block.
     */
    public static final int tripple_dots = 0x7F1001FF;
    public static final int two_minutes = 0x7F100200;
    /**
     * uid_name_adb through uid_name_wifi are 34 blank finals. The static block assigns them
     * consecutive values, 0x7F100201 to 0x7F100222, one per field in declaration order. Reading
     * any of them from another class first triggers initialization of this class.
     */
    public static final int uid_name_adb;
    public static final int uid_name_android_os;
    public static final int uid_name_audio;
    public static final int uid_name_bin;
    public static final int uid_name_bluetooth;
    public static final int uid_name_cache;
    public static final int uid_name_camera;
    public static final int uid_name_compass;
    public static final int uid_name_daemon;
    public static final int uid_name_dhcp;
    public static final int uid_name_diagnostic;
    public static final int uid_name_dns;
    public static final int uid_name_drm;
    public static final int uid_name_extmedia;
    public static final int uid_name_extr;
    public static final int uid_name_extrw;
    public static final int uid_name_gps;
    public static final int uid_name_graphics;
    public static final int uid_name_input;
    public static final int uid_name_install;
    public static final int uid_name_kernel;
    public static final int uid_name_keystore;
    public static final int uid_name_log;
    public static final int uid_name_media;
    public static final int uid_name_mount;
    public static final int uid_name_mtp;
    public static final int uid_name_nfc;
    public static final int uid_name_root;
    public static final int uid_name_shell;
    public static final int uid_name_system;
    public static final int uid_name_telephony;
    public static final int uid_name_usb;
    public static final int uid_name_vpn;
    public static final int uid_name_wifi;
    /**
     * usage_type_all at 0x7F100223 comes directly after uid_name_wifi at 0x7F100222, so the blank
     * run leaves no gap on either side.
     */
    public static final int usage_type_all = 0x7F100223;
    public static final int usage_type_screen_off = 0x7F100224;
    public static final int usage_type_screen_on = 0x7F100225;
    public static final int warning_phone_test_screen = 0x7F100228;
    /**
     * The widget_ block runs without gaps from 0x7F100229 to 0x7F10023C. The one exception is
     * widget_net_total, which is declared blank below and filled by the static block, so the
     * literal values around it jump from 0x7F100233 to 0x7F100235.
     */
    public static final int widget_cores = 0x7F100229;
    public static final int widget_free_extsd = 0x7F10022A;
    public static final int widget_free_int = 0x7F10022B;
    public static final int widget_free_mem = 0x7F10022C;
    public static final int widget_free_sd = 0x7F10022D;
    public static final int widget_free_sys = 0x7F10022E;
    public static final int widget_freq = 0x7F10022F;
    public static final int widget_gov = 0x7F100230;
    public static final int widget_gpu_freq = 0x7F100231;
    public static final int widget_gpu_load = 0x7F100232;
    public static final int widget_load = 0x7F100233;
    /**
     * Like the other blank finals, this field is not a compile-time constant. Its value is read at
     * run time from the initialized class rather than copied into callers.
     */
    public static final int widget_net_total;
    public static final int widget_pc = 0x7F100235;
    public static final int widget_sleep = 0x7F100236;
    public static final int widget_temp = 0x7F100237;
    public static final int widget_used_extsd = 0x7F100238;
    public static final int widget_used_int = 0x7F100239;
    public static final int widget_used_mem = 0x7F10023A;
    public static final int widget_used_sd = 0x7F10023B;
    public static final int widget_used_sys = 0x7F10023C;
    /**
     * These last two fields, 0x7F10023F and 0x7F100240, hold the highest values in the class. No
     * field holds 0x7F10023D or 0x7F10023E.
     */
    public static final int yes_no_premission_internet_firewall = 0x7F10023F;
    public static final int yes_no_premission_internet_firewall_warning = 0x7F100240;

    static {
        // The static block runs once, during class initialization, and every blank field is
        // assigned before any outside code can read it. These first three assignments fill the gap
        // 0x7F100080 to 0x7F100082, which lies between five_seconds at 0x7F100074 and manage at
        // 0x7F100084.
        label_gps = 0x7F100080;
        label_wifi = 0x7F100081;
        label_wifi_scans = 0x7F100082;
        // The uid_name_ assignments step by one: uid_name_adb is 0x7F100201 and uid_name_wifi is
        // 0x7F100222, a difference of 0x21 (33), which matches 34 fields.
        uid_name_adb = 0x7F100201;
        uid_name_android_os = 0x7F100202;
        uid_name_audio = 0x7F100203;
        uid_name_bin = 0x7F100204;
        uid_name_bluetooth = 0x7F100205;
        uid_name_cache = 0x7F100206;
        uid_name_camera = 0x7F100207;
        uid_name_compass = 0x7F100208;
        uid_name_daemon = 0x7F100209;
        uid_name_dhcp = 0x7F10020A;
        uid_name_diagnostic = 0x7F10020B;
        uid_name_dns = 0x7F10020C;
        uid_name_drm = 0x7F10020D;
        uid_name_extmedia = 0x7F10020E;
        uid_name_extr = 0x7F10020F;
        uid_name_extrw = 0x7F100210;
        uid_name_gps = 0x7F100211;
        uid_name_graphics = 0x7F100212;
        uid_name_input = 0x7F100213;
        uid_name_install = 0x7F100214;
        uid_name_kernel = 0x7F100215;
        uid_name_keystore = 0x7F100216;
        uid_name_log = 0x7F100217;
        uid_name_media = 0x7F100218;
        uid_name_mount = 0x7F100219;
        uid_name_mtp = 0x7F10021A;
        uid_name_nfc = 0x7F10021B;
        uid_name_root = 0x7F10021C;
        uid_name_shell = 0x7F10021D;
        uid_name_system = 0x7F10021E;
        uid_name_telephony = 0x7F10021F;
        uid_name_usb = 0x7F100220;
        uid_name_vpn = 0x7F100221;
        uid_name_wifi = 0x7F100222;
        // widget_net_total takes 0x7F100234, between widget_load at 0x7F100233 and widget_pc at
        // 0x7F100235. The order of assignments inside the block has no effect, because each one
        // writes a constant to a different field.
        widget_net_total = 0x7F100234;
    }
}
