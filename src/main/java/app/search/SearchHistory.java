/*
 * Reads and deletes saved search strings in the search_history table, one group at a time, through
 * the shared database helper.
 */
package app.search;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import ccc71.db.SharedDatabase;

public class SearchHistory extends SharedDatabase {
    public SearchHistory(Context context) {
        super(context, new SearchSchema());
    }

    public void removeEntry(String groupId, String option) {
        try {
            // Deletes every row matching both values, so duplicate entries all go; failures are
            // ignored.
            getDatabase().delete("search_history", "group_id=? and search_string=?",
                    new String[]{String.valueOf(groupId), String.valueOf(option)});
        } catch (Exception ignored) {
        }
    }

    public Cursor findEntries(String group_id, String string) {
        try {
            // Matches the text anywhere in the string, newest first by _id, and returns null if
            // the query fails.
            return getDatabase().query("search_history"
                    , new String[]{"_id", "search_string"}
                    , "group_id = ? and search_string like ?"
                    , new String[]{String.valueOf(group_id), "%" + string + "%"}
                    , null, null, "_id DESC");
        } catch (Exception ex) {
            Log.e("3c.ui.utils", "Can't load history for group " + group_id, ex);
            return null;
        }
    }
}
