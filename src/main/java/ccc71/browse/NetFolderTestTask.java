/*
 * Tests the connection for the values entered in the edit dialog. doWork opens the folder and
 * stores the testConnection result in success, and onPostExecute shows a success or failure
 * message. Both onPostExecute and onCancelled re-enable the three dialog buttons that were
 * disabled before the task started.
 */
package ccc71.browse;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ccc71.net.NetFolder;
import ccc71.progress.ProgressTask;
import app.model.ResourceIds;
import app.report.CommonUtils;

public class NetFolderTestTask extends ProgressTask {
    public final NetFolder folder;
    public final AlertDialog dialog;
    public final NetFolderManager manager;
    /**
     * Set only by doWork and read in onPostExecute; it starts false, so a run that never sets it
     * reports failure.
     */
    public boolean success = false;

    public NetFolderTestTask(NetFolderManager netFolderManager, Object owner, int title, int icon, boolean autoDismiss, boolean silent, NetFolder folder, AlertDialog dialog) {
        super(owner, title, icon, autoDismiss, silent);
        manager = netFolderManager;
        this.folder = folder;
        this.dialog = dialog;
    }

    @Override
    public void onPostExecute(Object result) {
        // The result is cast to Void, so it is expected to be null.
        super.hideNotification((Void) result);
        if (success) {
            CommonUtils.showMessageRes(manager.appContext, ResourceIds.text_op_success, false);
        } else {
            CommonUtils.showMessageRes(manager.appContext, ResourceIds.text_op_failed, false);
        }

        // All three buttons are enabled without re-checking the fields; the field rules apply
        // again on the next text change.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
    }

    @Override
    public void doWork() {
        success = CommonUtils.openNetFolder(folder).testConnection();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        CommonUtils.showMessageRes(manager.appContext, ResourceIds.text_op_interrupted, false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
    }
}
