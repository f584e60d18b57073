/*
 * Defines the search history database: its file name, version 1, and one table of group ids and
 * search strings.
 */
package app.search;

import android.database.sqlite.SQLiteDatabase;

import ccc71.db.DbSchema;

public class SearchSchema implements DbSchema {
    public SearchSchema() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id column is what CursorAdapter needs and what findEntries sorts by.
        db.execSQL("create table search_history (_id integer primary key autoincrement, group_id text, search_string text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    @Override
    public String getName() {
        return "lib3c_searches.db";
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
