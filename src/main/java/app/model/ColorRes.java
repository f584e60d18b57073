/*
 * Maps 191 names to distinct int values in two consecutive runs, 2131099648 to 2131099694 and
 * 2131099698 to 2131099841, with values rising in the text order of the names. This range lies
 * above every value in ArrayRes and below every value in MenuRes and MiscRes, so no int here
 * equals one declared in those classes. Because each field is a static final int set from a
 * literal, code that reads it holds its own copy of the number, and changing a value here reaches
 * that code only when it is compiled again.
 */
package app.model;

/**
 * Final, so it cannot be extended; with no constructor declared, Java still supplies a public
 * no-argument one, yet an instance carries no state because every member is static.
 */
public final class ColorRes {

  /**
   * The abc_ names come first in text order, so this field takes the lowest value of the class,
   * 2131099648, and each following name is one higher.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 2131099648;

  public static final int abc_background_cache_hint_selector_material_light = 2131099649;

  public static final int abc_btn_colored_borderless_text_material = 2131099650;

  public static final int abc_btn_colored_text_material = 2131099651;

  public static final int abc_color_highlight_material = 2131099652;

  public static final int abc_hint_foreground_material_dark = 2131099653;

  public static final int abc_hint_foreground_material_light = 2131099654;

  public static final int abc_input_method_navigation_guard = 2131099655;

  public static final int abc_primary_text_disable_only_material_dark = 2131099656;

  public static final int abc_primary_text_disable_only_material_light = 2131099657;

  /**
   * Text order decides position even inside a shared prefix:
   * abc_primary_text_disable_only_material_light is 2131099657 and this field is 2131099658,
   * because disable sorts before material.
   */
  public static final int abc_primary_text_material_dark = 2131099658;

  public static final int abc_primary_text_material_light = 2131099659;

  public static final int abc_search_url_text = 2131099660;

  public static final int abc_search_url_text_normal = 2131099661;

  public static final int abc_search_url_text_pressed = 2131099662;

  public static final int abc_search_url_text_selected = 2131099663;

  public static final int abc_secondary_text_material_dark = 2131099664;

  public static final int abc_secondary_text_material_light = 2131099665;

  /**
   * The abc_tint_ entries run from 2131099666 to 2131099671, one per name, ending with
   * abc_tint_switch_track just before the accent_ names begin at 2131099672.
   */
  public static final int abc_tint_btn_checkable = 2131099666;

  public static final int abc_tint_default = 2131099667;

  public static final int abc_tint_edittext = 2131099668;

  public static final int abc_tint_seek_thumb = 2131099669;

  public static final int abc_tint_spinner = 2131099670;

  public static final int abc_tint_switch_track = 2131099671;

  /**
   * From here many names come as _dark and _light pairs; dark sorts first, so in each pair the
   * _light value is the _dark value plus one, as 2131099672 and 2131099673 show.
   */
  public static final int accent_material_dark = 2131099672;

  public static final int accent_material_light = 2131099673;

  public static final int background_floating_material_dark = 2131099674;

  public static final int background_floating_material_light = 2131099675;

  public static final int background_material_dark = 2131099676;

  public static final int background_material_light = 2131099677;

  public static final int bright_foreground_disabled_material_dark = 2131099678;

  public static final int bright_foreground_disabled_material_light = 2131099679;

  public static final int bright_foreground_inverse_material_dark = 2131099680;

  public static final int bright_foreground_inverse_material_light = 2131099681;

  public static final int bright_foreground_material_dark = 2131099682;

  public static final int bright_foreground_material_light = 2131099683;

  /**
   * The four browser_actions_ entries hold 2131099684 through 2131099687; their suffixes bg_grey,
   * divider_color, text_color and title_color follow plain alphabetical order.
   */
  public static final int browser_actions_bg_grey = 2131099684;

  public static final int browser_actions_divider_color = 2131099685;

  public static final int browser_actions_text_color = 2131099686;

  public static final int browser_actions_title_color = 2131099687;

  public static final int button_material_dark = 2131099688;

  public static final int button_material_light = 2131099689;

  /**
   * The cardview_ names follow button_material_light at 2131099689, so cardview_dark_background
   * starts at 2131099690 and the four cardview_ fields end at 2131099693.
   */
  public static final int cardview_dark_background = 2131099690;

  public static final int cardview_light_background = 2131099691;

  public static final int cardview_shadow_end_color = 2131099692;

  public static final int cardview_shadow_start_color = 2131099693;

  /**
   * Last value of the first consecutive run, 2131099694; the next field is 2131099698, so
   * 2131099695, 2131099696 and 2131099697 are not assigned by this class.
   */
  public static final int checkbox_themeable_attribute_color = 2131099694;

  public static final int design_bottom_navigation_shadow_color = 2131099698;

  public static final int design_box_stroke_color = 2131099699;

  /**
   * Names starting design_dark_default_ sort before design_default_ because a comes before e after
   * the shared design_d, so the first set takes 2131099700 to 2131099712 and the second 2131099713
   * to 2131099725.
   */
  public static final int design_dark_default_color_background = 2131099700;

  public static final int design_dark_default_color_error = 2131099701;

  public static final int design_dark_default_color_on_background = 2131099702;

  public static final int design_dark_default_color_on_error = 2131099703;

  public static final int design_dark_default_color_on_primary = 2131099704;

  public static final int design_dark_default_color_on_secondary = 2131099705;

  public static final int design_dark_default_color_on_surface = 2131099706;

  /**
   * Within each default_color_ set, primary, primary_dark and primary_variant sit together because
   * a shorter name sorts ahead of a longer name it prefixes, giving 2131099707, 2131099708 and
   * 2131099709 here.
   */
  public static final int design_dark_default_color_primary = 2131099707;

  public static final int design_dark_default_color_primary_dark = 2131099708;

  public static final int design_dark_default_color_primary_variant = 2131099709;

  public static final int design_dark_default_color_secondary = 2131099710;

  public static final int design_dark_default_color_secondary_variant = 2131099711;

  public static final int design_dark_default_color_surface = 2131099712;

  public static final int design_default_color_background = 2131099713;

  public static final int design_default_color_error = 2131099714;

  public static final int design_default_color_on_background = 2131099715;

  public static final int design_default_color_on_error = 2131099716;

  public static final int design_default_color_on_primary = 2131099717;

  public static final int design_default_color_on_secondary = 2131099718;

  public static final int design_default_color_on_surface = 2131099719;

  public static final int design_default_color_primary = 2131099720;

  public static final int design_default_color_primary_dark = 2131099721;

  public static final int design_default_color_primary_variant = 2131099722;

  public static final int design_default_color_secondary = 2131099723;

  public static final int design_default_color_secondary_variant = 2131099724;

  public static final int design_default_color_surface = 2131099725;

  public static final int design_error = 2131099726;

  /**
   * The design_fab_ shadow and stroke fields take 2131099727 through 2131099733, with shadow_end,
   * shadow_mid and shadow_start placed in that order by their text.
   */
  public static final int design_fab_shadow_end_color = 2131099727;

  public static final int design_fab_shadow_mid_color = 2131099728;

  public static final int design_fab_shadow_start_color = 2131099729;

  public static final int design_fab_stroke_end_inner_color = 2131099730;

  public static final int design_fab_stroke_end_outer_color = 2131099731;

  public static final int design_fab_stroke_top_inner_color = 2131099732;

  public static final int design_fab_stroke_top_outer_color = 2131099733;

  public static final int design_icon_tint = 2131099734;

  public static final int design_snackbar_background_color = 2131099735;

  public static final int dim_foreground_disabled_material_dark = 2131099736;

  public static final int dim_foreground_disabled_material_light = 2131099737;

  public static final int dim_foreground_material_dark = 2131099738;

  public static final int dim_foreground_material_light = 2131099739;

  public static final int error_color_material_dark = 2131099740;

  public static final int error_color_material_light = 2131099741;

  public static final int foreground_material_dark = 2131099742;

  public static final int foreground_material_light = 2131099743;

  public static final int highlighted_text_material_dark = 2131099744;

  public static final int highlighted_text_material_light = 2131099745;

  /**
   * Numbered names sort as text, not as numbers: material_grey_50 gets 2131099753, after
   * material_grey_300 at 2131099752, while material_grey_100 is lower still at 2131099751.
   */
  public static final int material_blue_grey_800 = 2131099746;

  public static final int material_blue_grey_900 = 2131099747;

  public static final int material_blue_grey_950 = 2131099748;

  public static final int material_deep_teal_200 = 2131099749;

  public static final int material_deep_teal_500 = 2131099750;

  public static final int material_grey_100 = 2131099751;

  public static final int material_grey_300 = 2131099752;

  public static final int material_grey_50 = 2131099753;

  public static final int material_grey_600 = 2131099754;

  public static final int material_grey_800 = 2131099755;

  public static final int material_grey_850 = 2131099756;

  public static final int material_grey_900 = 2131099757;

  /**
   * The material_on_primary_ entries (2131099758 to 2131099760) come before material_on_surface_
   * (2131099761 to 2131099763), since p sorts before s.
   */
  public static final int material_on_primary_disabled = 2131099758;

  public static final int material_on_primary_emphasis_high_type = 2131099759;

  public static final int material_on_primary_emphasis_medium = 2131099760;

  public static final int material_on_surface_disabled = 2131099761;

  public static final int material_on_surface_emphasis_high_type = 2131099762;

  public static final int material_on_surface_emphasis_medium = 2131099763;

  /**
   * The mtrl_ block is the longest prefix group, running from 2131099764 here to
   * mtrl_textinput_hovered_box_stroke_color at 2131099815 with no skipped value.
   */
  public static final int mtrl_bottom_nav_colored_item_tint = 2131099764;

  public static final int mtrl_bottom_nav_colored_ripple_color = 2131099765;

  public static final int mtrl_bottom_nav_item_tint = 2131099766;

  public static final int mtrl_bottom_nav_ripple_color = 2131099767;

  public static final int mtrl_btn_bg_color_selector = 2131099768;

  public static final int mtrl_btn_ripple_color = 2131099769;

  public static final int mtrl_btn_stroke_color_selector = 2131099770;

  public static final int mtrl_btn_text_btn_bg_color_selector = 2131099771;

  public static final int mtrl_btn_text_btn_ripple_color = 2131099772;

  public static final int mtrl_btn_text_color_disabled = 2131099773;

  public static final int mtrl_btn_text_color_selector = 2131099774;

  public static final int mtrl_btn_transparent_bg_color = 2131099775;

  public static final int mtrl_calendar_item_stroke_color = 2131099776;

  public static final int mtrl_calendar_selected_range = 2131099777;

  public static final int mtrl_card_view_foreground = 2131099778;

  public static final int mtrl_card_view_ripple = 2131099779;

  /**
   * The mtrl_chip_ fields occupy 2131099780 to 2131099784 and the mtrl_choice_chip_ fields the
   * next three values, since chip sorts before choice at the third letter.
   */
  public static final int mtrl_chip_background_color = 2131099780;

  public static final int mtrl_chip_close_icon_tint = 2131099781;

  public static final int mtrl_chip_ripple_color = 2131099782;

  public static final int mtrl_chip_surface_color = 2131099783;

  public static final int mtrl_chip_text_color = 2131099784;

  public static final int mtrl_choice_chip_background_color = 2131099785;

  public static final int mtrl_choice_chip_ripple_color = 2131099786;

  public static final int mtrl_choice_chip_text_color = 2131099787;

  public static final int mtrl_error = 2131099788;

  public static final int mtrl_extended_fab_bg_color_selector = 2131099789;

  public static final int mtrl_extended_fab_ripple_color = 2131099790;

  public static final int mtrl_extended_fab_text_color_selector = 2131099791;

  public static final int mtrl_fab_ripple_color = 2131099792;

  public static final int mtrl_filled_background_color = 2131099793;

  public static final int mtrl_filled_icon_tint = 2131099794;

  public static final int mtrl_filled_stroke_color = 2131099795;

  public static final int mtrl_indicator_text_color = 2131099796;

  public static final int mtrl_navigation_item_background_color = 2131099797;

  public static final int mtrl_navigation_item_icon_tint = 2131099798;

  public static final int mtrl_navigation_item_text_color = 2131099799;

  /**
   * This name sits between the navigation_ and outlined_ names, because on sorts after navigation
   * and before outlined.
   */
  public static final int mtrl_on_primary_text_btn_text_color_selector = 2131099800;

  public static final int mtrl_outlined_icon_tint = 2131099801;

  public static final int mtrl_outlined_stroke_color = 2131099802;

  public static final int mtrl_popupmenu_overlay_color = 2131099803;

  public static final int mtrl_scrim_color = 2131099804;

  public static final int mtrl_tabs_colored_ripple_color = 2131099805;

  public static final int mtrl_tabs_icon_color_selector = 2131099806;

  public static final int mtrl_tabs_icon_color_selector_colored = 2131099807;

  public static final int mtrl_tabs_legacy_text_color_selector = 2131099808;

  public static final int mtrl_tabs_ripple_color = 2131099809;

  public static final int mtrl_text_btn_text_color_selector = 2131099810;

  /**
   * The five mtrl_textinput_ fields hold 2131099811 to 2131099815, ordered default, disabled,
   * filled, focused, hovered by their text.
   */
  public static final int mtrl_textinput_default_box_stroke_color = 2131099811;

  public static final int mtrl_textinput_disabled_color = 2131099812;

  public static final int mtrl_textinput_filled_box_default_background_color = 2131099813;

  public static final int mtrl_textinput_focused_box_stroke_color = 2131099814;

  public static final int mtrl_textinput_hovered_box_stroke_color = 2131099815;

  public static final int notification_action_color_filter = 2131099816;

  public static final int notification_icon_bg_color = 2131099817;

  /**
   * The primary_ names apply two orderings at once: primary_dark_material_ comes before
   * primary_material_, and primary_text_default_ before primary_text_disabled_, each split again
   * into _dark then _light.
   */
  public static final int primary_dark_material_dark = 2131099818;

  public static final int primary_dark_material_light = 2131099819;

  public static final int primary_material_dark = 2131099820;

  public static final int primary_material_light = 2131099821;

  public static final int primary_text_default_material_dark = 2131099822;

  public static final int primary_text_default_material_light = 2131099823;

  public static final int primary_text_disabled_material_dark = 2131099824;

  public static final int primary_text_disabled_material_light = 2131099825;

  public static final int ripple_material_dark = 2131099826;

  public static final int ripple_material_light = 2131099827;

  public static final int secondary_text_default_material_dark = 2131099828;

  public static final int secondary_text_default_material_light = 2131099829;

  public static final int secondary_text_disabled_material_dark = 2131099830;

  public static final int secondary_text_disabled_material_light = 2131099831;

  /**
   * The switch_thumb_ fields take six values, 2131099832 to 2131099837, as three _dark and _light
   * pairs: disabled_material, material and normal_material.
   */
  public static final int switch_thumb_disabled_material_dark = 2131099832;

  public static final int switch_thumb_disabled_material_light = 2131099833;

  public static final int switch_thumb_material_dark = 2131099834;

  public static final int switch_thumb_material_light = 2131099835;

  public static final int switch_thumb_normal_material_dark = 2131099836;

  public static final int switch_thumb_normal_material_light = 2131099837;

  /**
   * The test_mtrl_calendar_ fields hold 2131099838 and 2131099839; the shorter name comes first
   * because it is a prefix of the longer one.
   */
  public static final int test_mtrl_calendar_day = 2131099838;

  public static final int test_mtrl_calendar_day_selected = 2131099839;

  public static final int tooltip_background_dark = 2131099840;

  /**
   * Highest value in the class, 2131099841, since tooltip_ sorts last among the names.
   */
  public static final int tooltip_background_light = 2131099841;
}
