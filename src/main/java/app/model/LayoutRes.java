/*
 * Constants holding the same ints as the R.layout ids, so other code can refer to layouts through
 * this class. Each field only copies its R value. The class has no methods and no state beyond
 * these constants.
 */
package app.model;

import ccc71.bs.R;

/** Layout ids, aliases of R.layout. */
public final class LayoutRes {
    /**
     * Each constant has the same name as its R.layout field. Renaming or deleting a layout
     * resource makes the matching line fail to compile, so those changes must be made here too.
     */
    public static final int at_dialog_activity = R.layout.at_dialog_activity;
    public static final int at_donate = R.layout.at_donate;
    public static final int at_drop_time = R.layout.at_drop_time;
    public static final int at_expandable_group = R.layout.at_expandable_group;
    public static final int at_explorer_favs_edit = R.layout.at_explorer_favs_edit;
    public static final int at_explorer_net_edit = R.layout.at_explorer_net_edit;
    public static final int at_nav_bar_header = R.layout.at_nav_bar_header;
    public static final int at_nav_bar_item = R.layout.at_nav_bar_item;
    public static final int at_navigation_bar = R.layout.at_navigation_bar;
    public static final int at_navigation_bar_with_shadow = R.layout.at_navigation_bar_with_shadow;
    public static final int at_search_item = R.layout.at_search_item;
    public static final int at_switch_button_horizontal = R.layout.at_switch_button_horizontal;
    public static final int at_switch_button_vertical = R.layout.at_switch_button_vertical;
    public static final int at_switch_prefs = R.layout.at_switch_prefs;
    public static final int at_translate = R.layout.at_translate;
    public static final int at_translate_item = R.layout.at_translate_item;
    public static final int at_translate_item_edit = R.layout.at_translate_item_edit;
    /**
     * The color_dialog and lib3c_ layouts are listed with the at_ ones; the fields are sorted by
     * name, not grouped by feature.
     */
    public static final int color_dialog = R.layout.color_dialog;
    public static final int lib3c_activity_empty = R.layout.lib3c_activity_empty;
    public static final int lib3c_inapp = R.layout.lib3c_inapp;
    public static final int lib3c_inapp_item = R.layout.lib3c_inapp_item;
    public static final int lib3c_progress_dialog = R.layout.lib3c_progress_dialog;
}
