/*
 * Constants holding the same values as the R.styleable attribute arrays and their index constants,
 * so custom views can read their XML attributes through this class.
 */
package app.model;

import ccc71.bs.R;

/** Styleable attribute arrays and their indices, aliases of R.styleable. */
public final class StyleableRes {
    /**
     * The attribute array passed when reading a view's styled attributes. The index constants
     * below point into the values read with it.
     */
    public static final int[] lib3c_seek_value_bar = R.styleable.lib3c_seek_value_bar;
    /**
     * Indices such as this one are positions in the lib3c_seek_value_bar array and are only valid
     * for values read with that array.
     */
    public static final int lib3c_seek_value_bar_max = R.styleable.lib3c_seek_value_bar_max;
    public static final int lib3c_seek_value_bar_min = R.styleable.lib3c_seek_value_bar_min;
    public static final int lib3c_seek_value_bar_step = R.styleable.lib3c_seek_value_bar_step;
    public static final int lib3c_seek_value_bar_unit = R.styleable.lib3c_seek_value_bar_unit;
    /**
     * The same pairing applies here: the constants named lib3c_switch_button_ index the values
     * read with this array.
     */
    public static final int[] lib3c_switch_button = R.styleable.lib3c_switch_button;
    public static final int lib3c_switch_button_colors = R.styleable.lib3c_switch_button_colors;
    public static final int lib3c_switch_button_orientation = R.styleable.lib3c_switch_button_orientation;
    public static final int lib3c_switch_button_states = R.styleable.lib3c_switch_button_states;
    public static final int lib3c_switch_button_textOff = R.styleable.lib3c_switch_button_textOff;
    public static final int lib3c_switch_button_textOn = R.styleable.lib3c_switch_button_textOn;
    public static final int lib3c_switch_button_textOnBis = R.styleable.lib3c_switch_button_textOnBis;
    // appcompat's own styleable
    public static final int[] TextAppearance = androidx.appcompat.R.styleable.TextAppearance;
    /**
     * Index into appcompat's TextAppearance array, not into one of the app's own arrays.
     */
    public static final int TextAppearance_android_textColor = androidx.appcompat.R.styleable.TextAppearance_android_textColor;
}
