package lib3c.ui.widgets;

/**
 * Reports the value a {@link lib3c_seek_value_bar} was set to.
 */
public interface OnValueChangedListener extends lib3c_seek_value_bar.OnValueChangedListener {
    void onValueChanged(lib3c_seek_value_bar view, int value);
}
