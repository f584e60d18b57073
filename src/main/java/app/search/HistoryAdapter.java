/*
 * Shows one group's saved search strings in a list whose rows each carry an image that deletes
 * that entry. The adapter keeps the unfiltered history as baseCursor; typing a filter makes
 * runQuery wrap it in a FilteredCursor, and changeCursor swaps these in and out while keeping the
 * base open. A click on a row's image deletes the row, queries the group again and installs the
 * result as the new base. releaseCursors closes whatever cursors are still held.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cursoradapter.widget.CursorAdapter;

import app.model.DrawableRes;
import app.model.LayoutRes;
import app.model.ViewIds;
import app.prefs.AppPrefs;
import ccc71.ui.UiUtils;

public class HistoryAdapter extends CursorAdapter implements FilterQueryProvider, View.OnClickListener {
    public Context context;
    /**
     * Holds the label of the most recently inflated row only; each row's own label travels as the
     * tag of its image.
     */
    public TextView label;
    public String group;
    public Cursor baseCursor;

    public HistoryAdapter(Context context, Cursor cursor, String group_id) {
        super(context, cursor, false);
        this.context = context;
        this.group = group_id;
        baseCursor = cursor;
        // Routes the adapter's filtering to runQuery in this class.
        setFilterQueryProvider(this);
        Log.w("3c.ui.utils", "Creating " + this);
    }

    @SuppressLint("RestrictedApi")
    public String getSearchString(int position) {
        // Returns an empty string when no cursor is set; with a filter active, position counts
        // only the matching rows.
        String result = "";
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            result = mCursor.getString(mCursor.getColumnIndex("search_string"));
        }
        return result;
    }

    @SuppressLint("RestrictedApi")
    public void releaseCursors() {
        try {
            // release the adapter's hold on mCursor
            super.swapCursor(null);
        } catch (Throwable ignore) {
        }
        // The base is closed here unless it is still the adapter's current cursor, which the next
        // step closes instead, so no cursor is closed twice.
        if (baseCursor != mCursor && baseCursor != null) baseCursor.close();
        if (mCursor != null) mCursor.close();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            // Works through a FilteredCursor too, since the wrapper passes column lookups to the
            // base cursor.
            String opt = cursor.getString(cursor.getColumnIndex("search_string"));
            TextView text = view.findViewById(ViewIds.text);
            text.setText(opt);
            // Drop-shadow depends on the item's position in the list
            applyBackground(view, cursor.getPosition(), cursor.getCount());
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        try {
            // swapCursor does not close the previous cursor. This keeps baseCursor alive while
            // filter cursors come and go; a new query of the history becomes the base.
            Cursor oldBase = baseCursor;
            if (cursor != null && !(cursor instanceof FilteredCursor)) baseCursor = cursor;
            // swapCursor hands back the previous cursor without closing it, so each cursor is
            // closed by hand below.
            Cursor old = cursor != mCursor ? super.swapCursor(cursor) : null;
            if (old != null && old != baseCursor) old.close();
            // Example: base B is shown and filter F arrives; B stays the base and is returned but
            // not closed. Then a fresh query N arrives: N becomes the base, F's close does
            // nothing, and B is closed here.
            if (oldBase != null && oldBase != baseCursor && oldBase != old) oldBase.close();
            notifyDataSetChanged();
        } catch (Throwable ex) {
            Log.w("3c.ui.utils", "Failed to set filter " + cursor, ex);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(LayoutRes.at_search_item, parent, false);

        label = v.findViewById(ViewIds.text);

        // The tag lets onClick find which row's text to delete.
        ImageView img = (AppCompatImageView) v.findViewById(ViewIds.img);
        img.setTag(label);
        img.setOnClickListener(this);

        // Applies the shared styling to every view in the row.
        UiUtils.styleViews(context, (ViewGroup) v);

        if (cursor != null)
            applyBackground(v, cursor.getPosition(), cursor.getCount());

        return v;
    }

    @Override
    public void onClick(View v) {
        // The tag is the label set on this image in newView.
        TextView label = ((TextView) v.getTag());
        String text = label.getText().toString();
        //Re-query instead of deleting from the adapter
        SearchHistory sch = new SearchHistory(context);
        //Remove from db
        Log.w("3c.ui.utils", "Removing " + text + " from search list for id " + group);
        sch.removeEntry(group, text);
        // An empty string gives the pattern "%%", which matches every entry in the group.
        Cursor cursor = sch.findEntries(group, "");
        sch.close2();
        // The new cursor is not a FilteredCursor, so it becomes the base and the old base is
        // closed.
        changeCursor(cursor);
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        if (constraint == null) {
            // A null constraint clears the filter by going back to the full history.
            return baseCursor;
        }
        if (baseCursor != null) {
            // Column 1 is search_string in the projection that findEntries uses.
            Cursor cursor = new FilteredCursor(baseCursor, constraint.toString(), 1);
            Log.w("3c.ui.utils", "Created filter cursor " + cursor + " from " + baseCursor + " and " + constraint.toString());
            return cursor;
        } else {
            return null;
        }
    }

    public static class FilteredCursor extends CursorWrapper {
        public int position = 0, count = 0;
        public String filter;
        public int column = 0;
        public int[] indices;

        public FilteredCursor(Cursor cursor, String filter, int column) {
            super(cursor);
            // Lower-casing both the filter and each value makes the match ignore case.
            this.filter = filter.toLowerCase();
            this.column = column;
            if (this.filter.length() != 0) {
                count = super.getCount();
                indices = new int[count];
                // Example: rows "Apple", "grape", "Kiwi" with filter "ap" give indices {0, 1} and
                // count 2, so position 1 maps to row 1.
                for (int i = 0; i < count; i++) {
                    super.moveToPosition(i);
                    if (getString(column).toLowerCase().contains(this.filter)) {
                        indices[position++] = i;
                    }
                }
                count = position;
                position = 0;
                super.moveToFirst();
            } else {
                // An empty filter keeps every row, one index per row.
                count = super.getCount();
                indices = new int[count];
                for (int i = 0; i < count; i++) indices[i] = i;
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public boolean move(int offset) {
            return moveToPosition(position + offset);
        }

        @Override
        public boolean moveToFirst() {
            return moveToPosition(0);
        }

        @Override
        public boolean moveToLast() {
            return moveToPosition(count - 1);
        }

        @Override
        public boolean moveToNext() {
            return moveToPosition(position + 1);
        }

        @Override
        public boolean moveToPosition(int newPosition) {
            // Out-of-range positions fail without moving, as a plain cursor would.
            if (newPosition >= count || newPosition < 0) return false;
            int dbPos = indices[newPosition];
            position = newPosition;
            if (super.moveToPosition(dbPos)) return true;
            return false;
        }

        @Override
        public boolean moveToPrevious() {
            return moveToPosition(position - 1);
        }

        @Override
        public void close() {
            //prevent unexpected closing
        }
    }

    /**
     * Background on views depending on position in collection
     *
     * @param v     List item view
     * @param pos   position in collection
     * @param count total items
     */
    public final void applyBackground(View v, int pos, int count) {
        // With count 3, position 0 gets the head shadow, position 2 the end shadow and position 1
        // the middle one; with count 1, position 0 gets the single-item shadow.
        if (pos == 0) {
            if (pos == count - 1) {
                // single parent
                v.setBackgroundResource(AppPrefs.isLightTheme() ? DrawableRes.drop_shadow_light :
                        DrawableRes.drop_shadow_dark);
            } else {
                // head of parent
                v.setBackgroundResource(AppPrefs.isLightTheme() ? DrawableRes.drop_shadow_parent_light :
                        DrawableRes.drop_shadow_parent_dark);
            }
        } else {
            if (pos == count - 1) {
                // end of parent
                v.setBackgroundResource(AppPrefs.isLightTheme() ? DrawableRes.drop_shadow_child_light :
                        DrawableRes.drop_shadow_child_dark);
            } else {
                // item of parent
                v.setBackgroundResource(AppPrefs.isLightTheme() ? DrawableRes.drop_shadow_childs_light :
                        DrawableRes.drop_shadow_childs_dark);
            }
        }
    }
}
