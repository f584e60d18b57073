/*
 * Search view whose suggestion list comes from a SearchHistory helper. showSuggestions installs a
 * new HistoryAdapter over the entries that match the query, and updateSuggestions swaps the cursor
 * on the current adapter. release frees the adapter's cursors and closes the helper, and finalize
 * also calls it.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;

import app.search.HistoryAdapter;
import app.search.SearchHistory;

public class lib3c_search_view extends SearchView {
    public SearchHistory cursorHelper;

    public lib3c_search_view(Context context) {
        super(context);
        initCursorHelper();
    }

    public lib3c_search_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCursorHelper();
    }

    public lib3c_search_view(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCursorHelper();
    }
    
    public final void initCursorHelper() {
        this.cursorHelper = new SearchHistory(this.getContext());
    }

    public void showSuggestions(String query) {
        CursorAdapter previous = this.getSuggestionsAdapter();
        HistoryAdapter adapter = new HistoryAdapter(this.getContext(), this.cursorHelper.findEntries(query, ""), query);
        this.setSuggestionsAdapter(adapter);
        // The old adapter is released only after the new one is installed, so the view never holds
        // an adapter whose cursors were released.
        if (previous instanceof HistoryAdapter) {
            ((HistoryAdapter) previous).releaseCursors();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() throws Throwable {
        super.finalize();
        release();
    }
    
    public void updateSuggestions(String query) {
        if (this.cursorHelper != null) {
            // The helper is closed and recreated on every update rather than reused.
            this.cursorHelper.close();
            this.cursorHelper = null;
        }

        this.cursorHelper = new SearchHistory(this.getContext());

        // Needs an adapter already installed, such as by showSuggestions; changeCursor closes the
        // cursor it replaces.
        CursorAdapter adapter = this.getSuggestionsAdapter();
        adapter.changeCursor(this.cursorHelper.findEntries(query, ""));
    }
    
    public void release() {
        // Assumes that any adapter set on this view is a HistoryAdapter; an adapter of another
        // type throws ClassCastException.
        HistoryAdapter adapter = (HistoryAdapter) this.getSuggestionsAdapter();
        if (adapter != null) {
            adapter.releaseCursors();
            adapter.changeCursor(null);
        }
        
        // Nulling the helper lets release run again without closing the helper twice.
        if (this.cursorHelper != null) {
            this.cursorHelper.close();
            this.cursorHelper = null;
        }
    }
}
