package lib3c.ui.browse.widgets;

import android.view.View;

/**
 * Top-level name of the "new" listeners of {@link lib3c_browse_new_fav_item} and
 * {@link lib3c_browse_new_net_item}. The net item calls onNew with the entry to duplicate, or null.
 */
public interface NewListener extends lib3c_browse_new_fav_item.NewListener, lib3c_browse_new_net_item.NewListener {
    default void onNew(View view, String profile) {
    }
}
