/*
 * Opens the shared files database that holds the sd_links table, which FavoritesDb queries.
 */
package app.files.db;

import android.content.Context;

import ccc71.db.SharedDatabase;

public class SdLinksDb extends SharedDatabase {

	public SdLinksDb(Context context) {
		super(context, new FilesDbSchema());
    }
}
