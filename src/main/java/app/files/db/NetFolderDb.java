/*
 * Caches the rows of explorer_net_folders as NetFolder objects in a collator-sorted map keyed by
 * name. getNames and getNetFolders load the table when the map is empty and return the keys and
 * the values in the same order. removeNetFolder deletes the row and then either reloads the map or
 * drops the one entry from it.
 */
package app.files.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.callback.FormatUtils;
import ccc71.db.SharedDatabase;
import ccc71.net.NetFolder;

import java.util.TreeMap;

public class NetFolderDb extends SharedDatabase {
	public TreeMap<String, NetFolder> netFolders = new TreeMap<String, NetFolder>(FormatUtils.collator);

	public NetFolderDb(Context context) {
		super(context, new FilesDbSchema());
    }
    
	public void removeNetFolder(String _name) {
		try {
			getDatabase().delete("explorer_net_folders", "name=?", new String[]{_name});
		} catch (Exception e) {
			Log.e("app.db", "Failed to delete fav", e);
		}
		
		// When the map is empty, the reload happens after the delete, so the removed row is
		// already missing from the result.
		if (netFolders.size() == 0) 
    		loadNetFolders();
	    else
	    	netFolders.remove(_name);
    }
	
	public String[] getNames() {
		if (netFolders.size() == 0)
    		loadNetFolders();
		
		return netFolders.keySet().toArray(new String[0]);
    }
	
	public NetFolder[] getNetFolders() {
		if (netFolders.size() == 0)
    		loadNetFolders();
		
		return netFolders.values().toArray(new NetFolder[0]);
	}
	
	/**
	 * A failed query is logged and returns early with the map unchanged; otherwise the map is
	 * cleared and refilled from every row.
	 */
	public final void loadNetFolders() {
    	Cursor cNetFolders = null;
		try {
			cNetFolders = getDatabase().query("explorer_net_folders", null, null, null, null, null, null);
		} catch (Exception e) {
			Log.e("app.db", "Failed to load net folders", e);
			return;
		}
    	if (cNetFolders != null) {
    		cNetFolders.moveToFirst();
	    	int count = cNetFolders.getCount();
	    	netFolders.clear();
	    	for (int i = 0; i < count; ++i) {
	    		NetFolder cur = new NetFolder();
	    		cur.name = cNetFolders.getString(cNetFolders.getColumnIndex("name"));
	    		// The stored int is used as an index into NetFolder.Type.values(), so 0 maps to
	    		// the first constant, and a value outside that array throws
	    		// ArrayIndexOutOfBoundsException.
	    		cur.type = NetFolder.Type.values()[cNetFolders.getInt(cNetFolders.getColumnIndex("type"))];
	    		cur.domain = cNetFolders.getString(cNetFolders.getColumnIndex("domain")); 
	    		cur.user = cNetFolders.getString(cNetFolders.getColumnIndex("user")); 
	    		cur.password = cNetFolders.getString(cNetFolders.getColumnIndex("password")); 
	    		cur.server = cNetFolders.getString(cNetFolders.getColumnIndex("server")); 
	    		cur.path = cNetFolders.getString(cNetFolders.getColumnIndex("path")); 
	        	// The folder's name is its map key, so a later row with the same name replaces an
	        	// earlier one.
	        	netFolders.put(cur.name, cur);
	        	cNetFolders.moveToNext();
	        }
	    	cNetFolders.close();
    	}
    }
}
