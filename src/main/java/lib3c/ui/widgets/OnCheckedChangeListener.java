package lib3c.ui.widgets;

/**
 * Top-level name of {@link lib3c_switch_button.OnCheckedChangeListener}.
 */
public interface OnCheckedChangeListener extends lib3c_switch_button.OnCheckedChangeListener {
}
