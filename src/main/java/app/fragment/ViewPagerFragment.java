package app.fragment;

import android.annotation.SuppressLint;

import app.navbar.BrowseHolder;

import java.util.ArrayList;

import lib3c.ui.widgets.lib3c_view_pager;

/**
 * Fragment view pager support
 */
@SuppressLint("InlinedApi")
public class ViewPagerFragment extends BaseSearchFragment {
    // Current view pager and associated fragments if any
    public lib3c_view_pager pager = null;
    /**
     * Entries are indexed by pager position, as the current item is looked up in both overrides.
     */
    public ArrayList<BrowseHolder> pageEntries = new ArrayList<>();

    @Override
    public void clearSearchFocus() {
        // Let the active page clear its stuff
        if (pager != null) {
            BaseSearchFragment fragment = null;
            int position = pager.getCurrentItem();
            // A position of -1 or one past the entries means there is no page fragment. This
            // fragment's own focus is still cleared below.
            if (position != -1 && position < pageEntries.size()) {
                fragment = pageEntries.get(position).helper;
            }
            if (fragment != null) {
                fragment.clearSearchFocus();
            }
        }
        // Clear parent's too
        super.clearSearchFocus();
    }

    @Override
    public void restoreQuery() {
        // Try to set parent's first
        super.restoreQuery();

        if (pager == null) {
            return;
        }
        int position = pager.getCurrentItem();
        BaseSearchFragment fragment = null;
        if (position != -1 && position < pageEntries.size()) {
            fragment = pageEntries.get(position).helper;
        }
        // A page that is already ready is skipped. A page
        // without content marks itself deferred when it restores.
        if (fragment == null || fragment.ready) {
            return;
        }
        fragment.restoreQuery();
    }
}
