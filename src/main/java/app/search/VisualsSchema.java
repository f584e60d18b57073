/*
 * Defines the visuals database: its file name, version 1, and two text-keyed tables, one holding
 * icon blobs by name and one mapping packages to names.
 */
package app.search;

import android.database.sqlite.SQLiteDatabase;

import ccc71.db.DbSchema;

public class VisualsSchema implements DbSchema {
    public VisualsSchema() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because name is the primary key, IconCache's replace overwrites an icon saved under the
        // same name.
        db.execSQL("create table bitmaps (name text primary key not null, icon blob not null);");
        db.execSQL("create table names (package text primary key not null, name text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    @Override
    public String getName() {
        return "lib3c_visuals.db";
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
