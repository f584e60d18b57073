/*
 * Declares int constants whose values rise with the text order of their names, starting at
 * 2130903040, so code can name an entry instead of writing its number. Each field is a static
 * final int set from a literal, so it is a compile-time constant that the compiler copies into
 * every class that reads it; changing a value here reaches that code only when it is compiled
 * again.
 */
package app.model;

public final class ArrayRes {

  public static final int data_location_entries = 2130903040;

  public static final int data_location_values = 2130903041;

  public static final int event_descriptions = 2130903042;

  public static final int event_names = 2130903043;

  public static final int icon_theme_entries = 2130903044;

  public static final int icon_theme_values = 2130903045;

  public static final int network_type = 2130903046;

  public static final int notif_shortcut_theme_entries = 2130903047;

  public static final int settings_button_entries = 2130903048;

  public static final int settings_button_values = 2130903049;

  public static final int settings_font_size_entries = 2130903050;

  public static final int settings_font_size_values = 2130903051;

  public static final int settings_language_entries = 2130903052;

  public static final int settings_language_values = 2130903053;

  public static final int settings_notif_refresh_rate_values = 2130903054;

  public static final int settings_notif_refresh_rates = 2130903055;

  public static final int settings_tab_font_size_entries = 2130903056;

  public static final int settings_tab_font_size_values = 2130903057;

  public static final int settings_tab_styles_entries = 2130903058;

  public static final int settings_tab_styles_values = 2130903059;

  public static final int settings_temperature_entries = 2130903060;

  public static final int settings_temperature_values = 2130903061;

  public static final int shortcut_theme_entries = 2130903062;

  /**
   * The run of consecutive values ends here: shortcut_theme_entries is 2130903062 and this field
   * is 2130903065, so 2130903063 and 2130903064 are not assigned in this class.
   */
  public static final int versions_array = 2130903065;
}
