/*
 * Describes the lib3c_files.db database at version 1: onCreate makes the favorites, network-folder
 * and SD-link tables that FavoritesDb, NetFolderDb and SdLinksDb share, while the upgrade and open
 * hooks do nothing.
 */
package app.files.db;

import android.database.sqlite.SQLiteDatabase;

import ccc71.db.DbSchema;

public class FilesDbSchema implements DbSchema {

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getName() {
		return "lib3c_files.db";
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		// Because name is the primary key, a name can hold only one path in this table.
		_db.execSQL("create table explorer_favs (name text primary key, path text);");
		_db.execSQL("create table explorer_net_folders (name name primary key, type int, domain text, user text, password text, server text, path text);");
		_db.execSQL("create table sd_links (path text primary key, destination text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int _old, int _new) {
	}

	@Override
	public void onOpen(SQLiteDatabase _db) {
	}

}
