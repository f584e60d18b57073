/*
 * Locates storage. An instance copies the path list from StorageUtils.getStoragePaths once at
 * construction, and getPaths returns a copy of it. getStorageDir works out the primary external
 * storage root and caches the first non-null result in the static storageDir, so later calls
 * ignore their Context. getDataRoot finds the folder holding per-app data directories and falls
 * back to getStorageDir when the app's external folder is unavailable.
 */
package app.storage2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Returns current list of valid storage paths to use.
 */
public class StoragePaths {

    public Context context;
    public ArrayList<String> extraPaths = new ArrayList<>();
    public ArrayList<String> paths = new ArrayList<>();
    public ArrayList<String> mounts = new ArrayList<>();
    public ArrayList<String> skipped = new ArrayList<>();

    public StoragePaths(Context context) {
        // Keeps the application context, not the caller's, for the instance's lifetime.
        this.context = context.getApplicationContext();

        paths.clear();
        paths.addAll(Arrays.asList(StorageUtils.getStoragePaths(this.context)));

    }

    /**
     * Once set it is never cleared, so a later change of storage is not picked up.
     */
    public static File storageDir;

    public static File getStorageDir(Context context) {
        if (storageDir == null) {
            File[] filesDirs = null;

            if (context != null) {
                try {
                    // The first entry is the primary volume's app folder; a failure yields an
                    // empty array, which leads to the Environment fallback below.
                    filesDirs = context.getExternalFilesDirs("");
                } catch (Exception ignored) {
                    filesDirs = new File[0];
                }

                // The first entry can be null while primary storage is not available, and that
                // case also falls through to Environment.
                if (filesDirs.length != 0 && filesDirs[0] != null) {
                    // found primary storage access folder, try to figure out its root path
                    String sdDir = filesDirs[0].getPath().replace("/Android/data/" + context.getPackageName() + "/files", "");

                    // Stripping the app suffix turns /storage/emulated/0/Android/data/<pkg>/files
                    // into /storage/emulated/0.
                    storageDir = new File(sdDir);
                    try {
                        // Resolves symbolic links; on IOException the unresolved path is kept.
                        storageDir = storageDir.getCanonicalFile();
                    } catch (IOException ignored) {
                    }

                    // Before Marshmallow every /0 in the path becomes /legacy, and that directory
                    // is used only if it exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // prefer the "legacy" path when it exists
                        File sdDirBis = new File(storageDir.getPath().replace("/0", "/legacy"));
                        if (sdDirBis.exists() && sdDirBis.isDirectory()) {
                            storageDir = sdDirBis;
                        }
                    }

                    return storageDir;
                }
            }
            // A null result here is returned without caching, so the next call tries again.
            File sdDir = Environment.getExternalStorageDirectory();
            if (sdDir == null) {
                return null;
            }
            // prefer the "legacy" path when it exists
            File sdDirBis = new File(sdDir.getPath().replace("/0", "/legacy"));
            if (sdDirBis.exists() && sdDirBis.isDirectory()) {
                storageDir = sdDirBis;
            } else {
                storageDir = sdDir;
            }
        }

        return storageDir;
    }

    public String[] getPaths() {
        // Returns a new array, so changes to it do not reach the paths list.
        return paths.toArray(new String[0]);
    }

    /**
     * The app's external files folder is usually .../Android/data/<pkg>/files, so its parent is
     * .../<pkg>. When that parent carries the package name, its own parent .../Android/data is
     * returned; otherwise the parent itself is returned.
     */
    public static String getDataRoot(Context c) {
        //look for alternate path
        File filesDir = c.getExternalFilesDir(null);
        if (filesDir != null) {
            File parent = filesDir.getParentFile();
            if (parent != null) {
                if (parent.getName().equals(c.getPackageName())) {
                    return parent.getParentFile().getAbsolutePath();
                } else {
                    return parent.getAbsolutePath();
                }
            }
        }
        return getStorageDir(c) + "/Android/data";
    }
}
