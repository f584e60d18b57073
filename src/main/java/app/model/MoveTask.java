/*
 * Moves every entry of a source folder into a target folder. The worker side creates the target
 * and lists the source's children, then onPostExecute hands that list to a FileCopyTask in move
 * mode, started with executeSerial and no callback.
 */
package app.model;

import android.app.Activity;

import app.report.CommonUtils;
import app.storage.AbstractFileEntry;
import app.storage.FileEntry;
import app.task.BackgroundTask;
import ccc71.bs.R;

import java.util.ArrayList;
import java.util.Arrays;

public final class MoveTask extends BackgroundTask {
    public final FileEntry target;
    public final FileEntry source;
    public final Activity activity;
    public FileEntry[] results;
    public ArrayList<FileEntry> collected = new ArrayList<>();

    public MoveTask(FileEntry target, FileEntry source, Activity activity) {
        super(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // target folder
        this.target = target;
        // folder whose entries are moved
        this.source = source;
        // ui
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Object[] params) {
        Void[] unused = (Void[]) params;
        ((AbstractFileEntry) target).mkdirs();
        // A null listing leaves results null, and onPostExecute then starts nothing.
        results = ((AbstractFileEntry) source).listChildren();
        return null;
    }

    @Override
    public void onPostExecute(Object unused) {
        if (results != null) {
            collected.addAll(Arrays.asList(results));
            // Both confirmation flags are static and may still be set by an earlier task, so they
            // are cleared before the new run asks about clashes.
            CommonUtils.overwriteAll = false;
            CommonUtils.skipAll = false;
            (new FileCopyTask(activity, activity.getString(R.string.text_moving), R.drawable.share, collected, target, false, null)).executeSerial(new Void[0]);
        }
    }

}
