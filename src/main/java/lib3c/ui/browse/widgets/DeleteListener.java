package lib3c.ui.browse.widgets;

/**
 * Top-level name of {@link lib3c_browse_edit_item.DeleteListener}.
 */
public interface DeleteListener extends lib3c_browse_edit_item.DeleteListener {
}
