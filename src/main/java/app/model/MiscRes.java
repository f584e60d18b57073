/*
 * Declares eleven int constants from 2131951616 to 2131951628, rising with name order; 2131951618
 * and 2131951622 are not assigned here, so the values are not contiguous.
 */
package app.model;

public final class MiscRes {

  public static final int at_hcs_general = 2131951616;

  public static final int at_hcs_general_colors = 2131951617;

  public static final int at_hcs_notification = 2131951619;

  public static final int at_hcs_support = 2131951620;

  public static final int at_hcs_theme = 2131951621;

  /**
   * The at_hcs_ entries end at 2131951621, and the remaining names take 2131951623 onward, each
   * one above the last.
   */
  public static final int lib3c_searchable = 2131951623;

  public static final int provider_paths = 2131951624;

  public static final int standalone_badge = 2131951625;

  public static final int standalone_badge_gravity_bottom_end = 2131951626;

  public static final int standalone_badge_gravity_bottom_start = 2131951627;

  public static final int standalone_badge_gravity_top_start = 2131951628;
}
