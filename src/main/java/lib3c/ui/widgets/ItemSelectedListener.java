package lib3c.ui.widgets;

/**
 * Top-level name of {@link lib3c_drop_down.ItemSelectedListener}.
 */
public interface ItemSelectedListener extends lib3c_drop_down.ItemSelectedListener {
}
