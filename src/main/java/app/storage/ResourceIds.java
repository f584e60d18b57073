/*
 * Holds fixed integer identifiers that AbstractFileEntry returns as icons. Some are returned
 * directly, for folders, the up entry and unmatched files; others go through ICON_IDS,
 * ICON_IDS_DARK and ICON_IDS_LIGHT for known extensions. Most icon names come in pairs, a plain
 * one and a _light twin, and getIconId picks the _light member when darkTheme is true.
 */
package app.storage;

public final class ResourceIds {
    public static final int apk = 2131230818;
    public static final int audio = 2131230825;
    public static final int camera = 2131230902;
    public static final int collections_collection = 2131230905;
    public static final int collections_collection_light = 2131230906;
    public static final int collections_collection_zip = 2131230907;
    public static final int collections_collection_zip_light = 2131230908;
    public static final int content_paste = 2131230916;
    public static final int content_paste_light = 2131230917;
    public static final int details = 2131230935;
    /**
     * Returned by getIconId for an unlisted extension when asIcon is false.
     */
    public static final int file = 2131230958;
    public static final int ic_action_camera = 2131231010;
    public static final int ic_action_camera_light = 2131231011;
    public static final int ic_action_video = 2131231060;
    public static final int ic_action_video_light = 2131231061;
    public static final int ic_action_volume_on = 2131231062;
    public static final int ic_action_volume_on_light = 2131231063;
    public static final int notification_action_background = 2131231164;
    public static final int notification_bg = 2131231165;
    public static final int notification_bg_low = 2131231166;
    public static final int notification_bg_low_normal = 2131231167;
    public static final int notification_bg_low_pressed = 2131231168;
    public static final int notification_bg_normal = 2131231169;
    public static final int notification_bg_normal_pressed = 2131231170;
    public static final int notification_icon_background = 2131231171;
    public static final int notification_template_icon_bg = 2131231172;
    public static final int notification_template_icon_low_bg = 2131231173;
    public static final int notification_tile_bg = 2131231174;
    public static final int notify_panel_notification_icon_bg = 2131231175;
    public static final int shortcut_zip = 2131231205;
    /**
     * Returned for any directory when asIcon is false.
     */
    public static final int up_folder = 2131231223;
    public static final int video = 2131231225;
}
