/*
 * Saves a network folder from its edit form in the background, then refreshes the folder list. It
 * deletes any row under the folder's old name and copies the form fields into the folder. A free
 * name is found by adding " (2)", " (3)" and so on, and the row is inserted into
 * "explorer_net_folders". The in-memory map is then updated, and the name and folder arrays are
 * kept for onPostExecute, which hands them to the browser and refreshes the roots.
 */
package ccc71.browse;

import android.content.ContentValues;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;

import app.files.db.NetFolderDb;
import ccc71.net.NetFolder;
import app.model.ViewIds;
import app.task.BackgroundTask;

import lib3c.ui.widgets.lib3c_drop_down;

public class NetFolderSaveTask extends BackgroundTask {
    public final NetFolderManager manager;
    public final NetFolder folder;
    public final ViewGroup container;
    public final lib3c_drop_down dropDown;
    public final NetFolderManager browser;

    public String[] savedNames;
    public NetFolder[] savedFolders;

    public NetFolderSaveTask(NetFolderManager manager, NetFolder folder, ViewGroup container, lib3c_drop_down dropDown, NetFolderManager browser) {
        super(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.manager = manager;
        this.folder = folder;
        this.container = container;
        this.dropDown = dropDown;
        this.browser = browser;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        NetFolderDb netFolders = new NetFolderDb(manager.appContext);

        /* Remove possible old one */
        if (folder.name != null)
            netFolders.removeNetFolder(folder.name);
        /* Read current entry */
        EditText edit;
        edit = container.findViewById(ViewIds.edit_name);
        folder.name = edit.getText().toString();
        edit = container.findViewById(ViewIds.edit_domain);
        folder.domain = edit.getText().toString();
        edit = container.findViewById(ViewIds.edit_user);
        folder.user = edit.getText().toString();
        edit = container.findViewById(ViewIds.edit_password);
        folder.password = edit.getText().toString();
        edit = container.findViewById(ViewIds.edit_server);
        folder.server = edit.getText().toString();
        edit = container.findViewById(ViewIds.edit_path);
        folder.path = edit.getText().toString();
        /* Read type */
        folder.type = NetFolder.Type.values()[dropDown.getSelected()];
        /* Make sure to store a unique name */
        String name = folder.name;
        // If "Home" is taken, the loop tries "Home (2)" and then "Home (3)", and stops at the
        // first name missing from the map. The map is loaded on the first pass if it is empty.
        int append = 2;
        while (true) {
            if (netFolders.netFolders.size() == 0)
                netFolders.loadNetFolders();
            NetFolder comp = netFolders.netFolders.get(name);
            if (comp == null)
                break;
            name = folder.name + " (" + append + ")";
            append++;
        }
        folder.name = name;
        /* Store in db */
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", folder.type.ordinal());
        values.put("path", folder.path);
        values.put("domain", folder.domain);
        values.put("password", folder.password);
        values.put("user", folder.user);
        values.put("server", folder.server);
        // If the insert fails the task still publishes the current list, so the UI shows what is
        // stored without the new folder.
        try {
            netFolders.getDatabase().insert("explorer_net_folders", null, values);
        } catch (Exception e) {
            Log.e("acme.db", "Failed to store net folder", e);
            savedNames = netFolders.getNames();
            savedFolders = netFolders.getNetFolders();
            netFolders.close2();
            return null;
        }
        /* Update in memory DB */
        if (netFolders.netFolders.size() == 0)
            netFolders.loadNetFolders();
        else
            netFolders.netFolders.put(name, folder);
        /* Update all */
        savedNames = netFolders.getNames();
        savedFolders = netFolders.getNetFolders();
        netFolders.close2();
        return null;
    }

    @Override
    public void onPostExecute(Object data) {
        browser.data.names = savedNames;
        browser.data.folders = savedFolders;
        browser.notifyDataSetChanged();
        // Runs after the browser has its new arrays, so the refreshed roots include the saved
        // folder.
        NetFolderManager.refreshRoots();
    }
}
