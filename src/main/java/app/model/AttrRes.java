/*
 * Constants holding the same ints as R.attr theme attribute ids, so other code can reach them
 * through this class.
 */
package app.model;

import ccc71.bs.R;

/** Theme attribute ids, aliases of R.attr. */
public final class AttrRes {
    public static final int menu_help = R.attr.menu_help;
    public static final int prefs_apps = R.attr.prefs_apps;
    public static final int prefs_enable = R.attr.prefs_enable;
    public static final int prefs_kill = R.attr.prefs_kill;
    public static final int toolbarShadow = R.attr.toolbarShadow;
}
