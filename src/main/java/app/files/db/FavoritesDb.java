/*
 * Keeps an in-memory, collator-sorted map of favorite names to paths, backed by the explorer_favs
 * table of the shared files database. Each public accessor detects "not loaded yet" by an empty
 * map and fills it from the table before reading or editing it. Loading also adds default entries:
 * Root for a rooted shell, or System and Vendor otherwise, plus one "SD:" entry for each storage
 * path not already listed in sd_links. storeFavorite writes a row and updates the map, which keeps
 * the table and the map in step when the insert succeeds.
 */
package app.files.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.callback.FormatUtils;
import app.storage2.StoragePaths;
import ccc71.db.SharedDatabase;
import ccc71.shell.ShellCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

public class FavoritesDb extends SharedDatabase {
    /**
     * Keys are ordered by FormatUtils.collator rather than plain String order, and getNames and
     * getPaths read the same map, so their arrays line up index by index.
     */
    public TreeMap<String, String> favorites = new TreeMap<String, String>(FormatUtils.collator);

	public FavoritesDb(Context context) {
		super(context, new FilesDbSchema());
    }
    
	@Override
    public void finalize() throws Throwable {
    	super.finalize();
    	favorites.clear();
    }
 
	/**
	 * Loading before storing matters: if the new entry went into an empty map first, the map would
	 * no longer be empty and later accessors would never load the stored rows or the defaults.
	 */
	public void addFavorite(String _fav, String _path) {
    	if (favorites.size() == 0)
    		loadFavorites();
    	
        storeFavorite(_fav, _path);
    }
	
	public String[] getNames() {
		if (favorites.size() == 0)
    		loadFavorites();
		
		return favorites.keySet().toArray(new String[0]);
    }
	
	/**
	 * The row is deleted before the map is filled, so a fresh load does not bring the removed
	 * entry back; a failed delete is only logged.
	 */
	public void removeFavorite(String _name) {
		try {
			getDatabase().delete("explorer_favs", "name=?", new String[]{_name});
		} catch (Exception e) {
			Log.e("app.db", "Failed to delete fav", e);
		}
		
		if (favorites.size() == 0) 
    		loadFavorites();
    	favorites.remove(_name);
    }
	
	public String[] getPaths() {
		if (favorites.size() == 0)
    		loadFavorites();
		
		return favorites.values().toArray(new String[0]);
    }
	
	/**
	 * A failed query is logged and leaves the map as it was, but the default and storage entries
	 * are still added. A default is skipped when either its name or its path is already present,
	 * so an entry for "/" under another name prevents a second Root.
	 */
	public void loadFavorites() {
    	Cursor cFavs = null;
		try {
			cFavs = getDatabase().query("explorer_favs", null, null, null, null, null, null);
		} catch (Exception e) {
			Log.e("app.db", "Failed to load favs", e);
		}
    	if (cFavs != null) {
    		cFavs.moveToFirst();
	    	int count = cFavs.getCount();
	    	favorites.clear();
	    	for (int i = 0; i < count; ++i) {
	        	// Columns are read by position, so 0 is name and 1 is path, matching the column
	        	// order of the explorer_favs table.
	        	favorites.put(cFavs.getString(0), cFavs.getString(1));
	        	cFavs.moveToNext();
	        }
	    	cFavs.close();
    	}
    	if (ShellCommand.rooted) {
    		if (!favorites.containsKey("Root") && !favorites.values().contains("/")) {
    			storeFavorite("Root", "/");
    		}
    	} else {
	    	if (!favorites.containsKey("System") && !favorites.values().contains("/system")) {
	    		storeFavorite("System", "/system");
	    	}
	    	if (!favorites.containsKey("Vendor") && !favorites.values().contains("/vendor")) {
	    		storeFavorite("Vendor", "/vendor");
	    	}
    	}
    	
    	//load favorites for SD links
    	SdLinksDb sdLinks = new SdLinksDb(appContext);
    	// Paths that are already sources of SD links are collected so that matching storage roots
    	// get no "SD:" favorite.
    	Cursor cFile = sdLinks.getDatabase().query("sd_links", null, null, null, null, null, "path");
    	ArrayList<String[]> links = new ArrayList<String[]>();
        if (cFile != null) {
        	if (cFile.moveToFirst()) {
        		do {
		       		links.add(new String[]{cFile.getString(cFile.getColumnIndex("path")), cFile.getString(cFile.getColumnIndex("destination"))});
				} while (cFile.moveToNext());
			}
        	cFile.close();
        }
        sdLinks.close2();
        int size = links.size();
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < size; ++i) {
        	paths.add(links.get(i)[0]);
        }
 
        StoragePaths sp = new StoragePaths(appContext);
        String[] pathO = sp.getPaths();
        int j = 0, len = pathO.length;
        for(;j < len; ++j) {
        	File storage = new File(pathO[j]);
        	if (!paths.contains(storage.getPath())) {
        		// The name is built from the last path segment, so a storage path of
        		// /storage/sdcard1 gives the favorite "SD:sdcard1".
        		String name = "SD:" + storage.getName();
				if (!favorites.containsKey(name) && !favorites.values().contains(storage.getPath())) {
					storeFavorite(name, storage.getPath());
				}
			}
	    }
    }

    /**
     * The map entry is written even when the insert throws; name is the table's primary key, so
     * for a repeated name the put replaces the path in memory.
     */
    public final void storeFavorite(String fav, String path) {
    	ContentValues values = new ContentValues();
		values.put("name", fav);
		values.put("path", path);
		try {
			getDatabase().insert("explorer_favs", null, values);
		} catch (Exception e) {
			Log.w("app.db", "Failed to store fav", e);
		}
		favorites.put(fav, path);
	}
}
