/*
 * Deletes one saved network folder by name on a minimum-priority worker thread. work() opens the
 * folder database through the manager's application context, removes the matching row, and then
 * tells the document provider that its roots changed.
 */
package ccc71.browse;

import app.files.db.NetFolderDb;
import app.task.WorkerThread2;

public class NetFolderDeleteTask extends WorkerThread2 {
    public final NetFolderManager manager;
    public final String name;

    public NetFolderDeleteTask(NetFolderManager netFolderManager, String name) {
        // The thread starts inside super(), so work() reads its values from data.
        super(Thread.MIN_PRIORITY, new Object[]{netFolderManager, name});

        this.manager = netFolderManager;
        this.name = name;
    }

    @Override
    public void work() {
        // args[0] is the manager and args[1] is the name, in the order passed to super().
        Object[] args = (Object[]) data;
        NetFolderDb datasource = new NetFolderDb(((NetFolderManager) args[0]).appContext);
        datasource.removeNetFolder((String) args[1]);

        NetFolderManager.refreshRoots();
    }
}
