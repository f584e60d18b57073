/*
 * Tests on a worker thread whether the storage root holding the given path allows writes, by
 * creating and removing a test_directory entry inside it. On the UI side it shows a confirmation
 * dialog when the test fails. Paths not under any root from StoragePaths are treated as writable.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import app.dialog.ConfirmDialog;
import app.report.CommonUtils;
import app.storage.FileEntry;
import app.storage2.StoragePaths;
import app.task.BackgroundTask;

public final class TestDirectoryTask extends BackgroundTask {
    public final Activity activity;
    public final String path;
    public final int titleRes;
    public final int messageRes;
    public int storageIndex = -1; // index of the write-protected storage, -1 if none
    public boolean writable = true;

    public TestDirectoryTask(Activity activity, String path, int titleRes, int messageRes) {
        super(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.activity = activity;
        this.path = path;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    @Override
    public Object doInBackground(Object[] params) {

        //test if one directory inside the SD card is write protected
        Context ctx = activity.getApplicationContext();

        // The test deletes any existing entry with this name in the tested folder.
        String testDirectory = "/test_directory";

        final FileEntry file = CommonUtils.createFileHandle(path);
        final String sdLink = file.getCacheKey().replace("/emulated/legacy", "/emulated/0");
        final FileEntry testDirectoryFile = CommonUtils.createFileHandle(sdLink + testDirectory);

        storageIndex = -1;
        // Only handles whose absolute path starts with a slash are tested; any other handle leaves
        // the task reporting writable.
        if (testDirectoryFile.getAbsolutePath().startsWith("/")) {
            // check if this is a mounted SD card
            String[] storages = new StoragePaths(ctx).getPaths();
            int idx = 0;
            for (String mount : storages) {
                // Matched by absolute path rather than cache key; only the first matching root is
                // tested, then the loop stops.
                if (testDirectoryFile.getAbsolutePath().startsWith(mount)) {
                    // write test
                    // 1. Test if write is possible
                    boolean success = true;
                    // Each step runs only if the one before it succeeded: delete a leftover,
                    // create, confirm it exists, delete again. Any failure records idx, the root's
                    // position in the getPaths array, for example 1 for the second root.
                    if (testDirectoryFile.exists())
                        success = testDirectoryFile.delete();
                    if (success)
                        success = testDirectoryFile.create(false);
                    if (success) success = testDirectoryFile.exists();
                    if (success) {
                        success = testDirectoryFile.delete();
                    }
                    if (success) {
                        storageIndex = -1;
                    } else {
                        storageIndex = idx;
                    }
                    break;
                }
                idx++;
            }
        }
        writable = storageIndex == -1;
        return null;
    }

    @Override
    public void onPostExecute(Object unused) {
        if (!writable) {
            final Activity activityf = activity;
            final String pathf = path;
            final int titleResf = titleRes;
            final int messageResf = messageRes;
            int sdkInt = Build.VERSION.SDK_INT;
            // The title is formatted with the path, and the user's answer is passed to
            // showMessageRes as its flag along with messageRes.
            new ConfirmDialog(activityf, activityf.getString(titleResf, pathf),
                    confirmed -> CommonUtils.showMessageRes(activityf, messageResf, confirmed), false, false);
        }
    }

}
