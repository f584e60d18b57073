package ccc71.browse;

import app.files.db.NetFolderDb;
import app.task.WorkerThread2;

/**
 * Removes the folder's database entry by name on a worker thread, then refreshes the provider
 * roots so the share disappears from the document browser.
 */
public class NetFolderDeleteTask extends WorkerThread2 {
    public final NetFolderManager manager;
    public final String name;

    public NetFolderDeleteTask(NetFolderManager netFolderManager, String name) {
        super();

        this.manager = netFolderManager;
        this.name = name;
    }

    @Override
    public void work() {
        NetFolderDb datasource = new NetFolderDb(manager.appContext);
        datasource.removeNetFolder(name);

        NetFolderManager.refreshRoots();
    }
}
