/*
 * Constants holding the same ints as the R.style theme ids. There are dark and light variants of
 * the full, dialog and no-title dialog themes.
 */
package app.model;

import ccc71.bs.R;

/** Style ids, aliases of R.style. */
public final class StyleRes {
    public static final int AT_Theme_Dark = R.style.AT_Theme_Dark;
    /**
     * Dialog themes come in pairs, with and without a title.
     */
    public static final int AT_Theme_Dialog_Dark = R.style.AT_Theme_Dialog_Dark;
    public static final int AT_Theme_Dialog_Dark_NoTitle = R.style.AT_Theme_Dialog_Dark_NoTitle;
    public static final int AT_Theme_Dialog_Light = R.style.AT_Theme_Dialog_Light;
    public static final int AT_Theme_Dialog_Light_NoTitle = R.style.AT_Theme_Dialog_Light_NoTitle;
    public static final int AT_Theme_Light = R.style.AT_Theme_Light;
}
