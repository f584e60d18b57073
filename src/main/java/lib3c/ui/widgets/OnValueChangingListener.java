package lib3c.ui.widgets;

/**
 * Reports the values a {@link lib3c_seek_value_bar} passes while it is dragged.
 */
public interface OnValueChangingListener extends lib3c_seek_value_bar.OnValueChangingListener {
    void onValueChanging(lib3c_seek_value_bar view, int value);
}
