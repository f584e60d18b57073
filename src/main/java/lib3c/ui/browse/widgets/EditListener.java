package lib3c.ui.browse.widgets;

/**
 * Top-level name of {@link lib3c_browse_edit_item.EditListener}.
 */
public interface EditListener extends lib3c_browse_edit_item.EditListener {
}
