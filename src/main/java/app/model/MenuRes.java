/*
 * Declares ten int constants, all named with the at_ prefix, holding the consecutive values
 * 2131558400 to 2131558409 in the same order as their names sort.
 */
package app.model;

public final class MenuRes {

  public static final int at_menu = 2131558400;

  public static final int at_menu_filter = 2131558401;

  public static final int at_menu_light = 2131558402;

  public static final int at_menu_nav_bar_item = 2131558403;

  public static final int at_menu_on_boot = 2131558404;

  public static final int at_menu_reset = 2131558405;

  public static final int at_menu_tabs = 2131558406;

  public static final int at_menu_translate = 2131558407;

  public static final int at_new_item = 2131558408;

  public static final int at_process_menu = 2131558409;
}
