/*
 * Checks on a worker thread whether a folder on one of the device's storage roots can be listed.
 * On the UI side it asks for external storage read and write permissions when it cannot. Paths
 * outside every storage root, or without a local File, stay readable and trigger no request.
 */
package app.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import app.fragment.BaseSearchFragment;
import app.report.CommonUtils;
import app.storage.AbstractFileEntry;
import app.storage.FileEntry;
import app.storage2.StoragePaths;
import app.task.BackgroundTask;
import ccc71.bs.R;

import java.io.File;

public final class ReadAccessTask extends BackgroundTask {
    public final String path;
    public final Activity activity;
    public final BaseSearchFragment callback;
    public final int requestCode;
    public boolean readable = true;
    /**
     * The first storage root whose cache key is a prefix of the checked path's key; stays null
     * when none is.
     */
    public String matchedRoot;

    public ReadAccessTask(String path, Activity activity, BaseSearchFragment callback, int requestCode) {
        super(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.path = path;
        this.activity = activity;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // check if this is a mounted SD card
        FileEntry sd = CommonUtils.createFileHandle(path);
        // Legacy emulated-storage paths are rewritten to the /emulated/0 form before being
        // compared with the roots from StoragePaths.
        sd = CommonUtils.createFileHandle(sd.getCacheKey().replace("/emulated/legacy", "/emulated/0"));

        String[] storages = new StoragePaths(activity.getApplicationContext()).getPaths();
        // The first match wins, so the order from getPaths decides which root is recorded.
        for (String mount : storages) {
            FileEntry entry = CommonUtils.createFileHandle(mount);
            if (sd.getCacheKey().startsWith(entry.getCacheKey())) {
                matchedRoot = mount;
                break;
            }
        }

        if (matchedRoot == null) {
            Log.w("app.ui", "NOT Verifying read access to non-SD path " + sd.getDisplayUri());
        } else {
            // Verify we have SDcard read rights
            File file = sd.getFile();
            if (file == null) {
                Log.w("app.ui", "NOT Verifying read access to non-local path " + sd.getDisplayUri());
            } else {
                readable = ((AbstractFileEntry)sd).isDirectory();
                String[] children = file.list();
                // Readable means the listing is non-null and non-empty, so an empty folder also
                // counts as unreadable and leads to a permission request.
                readable = children != null && children.length != 0;
            }
        }
        return null;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onPostExecute(Object unused) {
        if (!readable) {
            // With a fragment the request is made through it, otherwise through the activity; both
            // use the same two permissions, message and requestCode.
            if (callback != null)
                CommonUtils.requestPermissionsWithFragment(activity, callback,
                    new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    R.string.permission_read_external, requestCode);
            else CommonUtils.requestPermissions(activity,
                    new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    R.string.permission_read_external, requestCode);
        }
    }
}
