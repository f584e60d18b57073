/*
 * Copies or moves a list of entries into a destination folder as a ProgressTask. It asks the user
 * about each name clash and shows one summary message at the end. doWork refuses a destination
 * equal to the first entry's parent, then runs copyFilesRecursively. When moving, that method
 * first tries a direct moveTo for each entry, then copies whatever was not moved from a flattened
 * list and deletes the sources afterwards. On a clash the copy loop calls processResult, answered
 * by askConfirmation through the inherited result fields. The overwrite-all and skip-all choices
 * are static CommonUtils flags, so they outlast this task unless a caller clears them.
 */
package app.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.archive.SingleGzipArchive;
import app.callback.ArrayStateListener;
import app.dialog.ThemedDialogBuilder;
import ccc71.bs.R;
import ccc71.progress.ProgressTask;
import app.report.CommonUtils;
import ccc71.shell.ShellCommand;
import app.storage.AbstractFileEntry;
import app.storage.FileEntry;
import ccc71.text.Strings;

import java.util.ArrayList;
import java.util.Collections;

import lib3c.lib3c_2;
import lib3c.ui.widgets.lib3c_edit_text;

public final class FileCopyTask extends ProgressTask {
    /**
     * Folder that receives the entries; its cache key is compared with the source parent so a
     * folder is not copied onto itself.
     */
    public final FileEntry destination;
    /**
     * Raw list of source entries, all expected to share one parent folder. The copy pass appends
     * every directory's children to this same list, so it grows while the task runs.
     */
    public final ArrayList files;
    // true keeps the source entries, false moves them
    public final boolean copyOnly;
    /**
     * Told about each changed entry during the run, then about the overall result. Every use
     * checks it for null, since MoveTask passes none.
     */
    public final ArrayStateListener callback;
    /**
     * Stays true for an empty list, so an empty run reports success; otherwise it takes the result
     * of copyFilesRecursively.
     */
    public boolean success = true;
    /**
     * Set only when the source parent equals the destination; it selects the path-error message in
     * reportResult.
     */
    public boolean pathError = false;
    /**
     * Filled by copyFilesRecursively; its size is the count shown in the failed-on message.
     */
    public ArrayList<FileEntry> failedFiles = new ArrayList<>();        //copying failed list
    /**
     * Cache keys compared in doWork; both stay null when the list is empty.
     */
    public String sourcePath;
    public String targetPath;

    public FileCopyTask(Object activity, String mess, int icon, ArrayList files, FileEntry destination,
                        boolean copyOnly, ArrayStateListener callback) {
        super(activity, mess, icon, false,  true);
        this.files = files;
        this.destination = destination;
        this.copyOnly = copyOnly;
        this.callback = callback;
    }

    @Override
    public void askConfirmation(Activity activity, final Object file) {
        final FileEntry entry = (FileEntry) file;

        ViewGroup layout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.at_explorer_confirm_copy, null, false);
        TextView textView = layout.findViewById(R.id.info_name);
        textView.setText(entry.getName());

        ThemedDialogBuilder builder = CommonUtils.newDialogBuilder(activity);
        builder.setView(layout);
        // Not cancelable, so the dialog closes only through a button, and each button posts a
        // result.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        Button button = layout.findViewById(R.id.button_yes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                result = entry;
                resultReady = true;
            }
        });
        button = layout.findViewById(R.id.button_yes_all);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Static flag: later clashes in this run, and in any later task until a caller
                // resets it, are overwritten without asking.
                CommonUtils.overwriteAll = true;
                result = entry;
                resultReady = true;
            }
        });
        button = layout.findViewById(R.id.button_no_all);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Static flag: the copy loop skips later clashes before any dialog is shown.
                CommonUtils.skipAll = true;
                setResult(null);
            }
        });
        button = layout.findViewById(R.id.button_rename);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText editText = new lib3c_edit_text(activity);
                editText.setText(entry.getName());
                // The visible-password variation with no suggestions keeps the keyboard from
                // offering suggestions for the typed file name.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                ThemedDialogBuilder builderr = CommonUtils.newDialogBuilder(activity);
                if (((AbstractFileEntry) entry).isDirectory())
                    builderr.setTitle(R.string.title_rename_folder);
                else
                    builderr.setTitle(R.string.title_rename_file);
                builderr.setNegativeButton(android.R.string.cancel, null);
                builderr.setCancelable(true);
                builderr.setView(editText);
                builderr.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        StringBuilder str = new StringBuilder();
                        FileEntry renamed = ((AbstractFileEntry) entry).getParent();
                        // The new name is placed in the clashing entry's parent folder; for
                        // example, a clash on /x/a.txt renamed to b.txt yields a handle for
                        // /x/b.txt.
                        renamed = CommonUtils.createFileHandle( str.append(renamed != null ? renamed.getAbsolutePath() : null).append("/").append(editText.getText().toString()).toString());
                        // A new name that also exists is treated like no: the file is skipped
                        // rather than asked about again.
                        if (renamed.exists()) {
                            dialog.dismiss();
                            setResult(null);
                            return;
                        }
                        dialog.dismiss();
                        result = renamed;
                        resultReady = true;
                    }
                });
                // Cancelling the rename dialog also closes the confirm dialog and skips the file.
                builderr.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialog.dismiss();
                        setResult(null);
                    }
                });
                builderr.create(true);
                editText.selectAll();
            }
        });
        button = layout.findViewById(R.id.button_no);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setResult(null);
            }
        });
        button = layout.findViewById(R.id.button_abort);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // cancel(false) comes before setResult(null). The copy loop checks isCancelled
                // right after getting its answer, so it returns false instead of moving on to the
                // next file.
                cancel(false);
                setResult(null);
            }
        });

    }

    @Override
    public void doWork() {
        if (files.size() == 0) return;
        sourcePath = ((FileEntry)files.get(0)).getParent().getCacheKey();
        targetPath = destination.getCacheKey();
        // Equal keys end the task as a failure with pathError set, without touching any file.
        if (sourcePath.equals(targetPath)) {
            success = false;
            pathError = true;
        } else {
            success = copyFilesRecursively(activity.getApplicationContext(), files, destination, copyOnly, callback, failedFiles);
        }
    }
    
    @SuppressLint("StringFormatInvalid")
    public final void reportResult() {
        if (callback != null)
            callback.onChanged(success);
        if (callback != null)
            callback.onCompleted();
        if (isCancelled()) {
            CommonUtils.showMessageRes(context, R.string.text_op_interrupted, false);
        } else if (success) {
            CommonUtils.showMessageRes(context, R.string.text_op_success, false);
        } else if (pathError) {
            CommonUtils.showMessageRes(context, R.string.text_op_path_error, false);
        } else if (failedFiles.size() != 0) {
            CommonUtils.showMessage(context, context.getResources().getString(R.string.text_op_failed_on, failedFiles.size()), false);
        } else {
            CommonUtils.showMessageRes(context, R.string.text_op_failed, false);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        Void voidResult = (Void) result;
        // The result is reported before completeTask is called.
        reportResult();
        super.completeTask(voidResult);
    }

    @Override
    public void onCancelled() {
        // Reports after the base class has handled cancellation, so isCancelled holds and the
        // interrupted message is chosen.
        super.onCancelled();
        reportResult();
    }

    /**
     * Returns true only when the run ends with success set and failedEntries empty. It saves the
     * target folder's mode, opens the folder to 777, tries direct moves when moving, copies
     * whatever was not moved, deletes queued sources, then restores the saved mode, owner and
     * group. A cancel at any check returns false at once, which skips the delete and restore
     * phases.
     */
    private boolean copyFilesRecursively(final Context context, ArrayList files,
                                         final FileEntry targetDir, final boolean copyOnly,
                                         final ArrayStateListener callback,
                                         ArrayList<FileEntry> failedEntries) {
        boolean success;

        // copied entries placed directly in the target folder, to restore its permissions on
        ArrayList<FileEntry> ipts = new ArrayList<>();
        // source entries left to delete at the end of a move
        ArrayList<FileEntry> opt = new ArrayList<>();

        // Each target path is the target folder plus the part of the entry's path after this
        // prefix, so entries outside this parent are neither moved nor copied.
        String srcParent = ((FileEntry)files.get(0)).getParent().getAbsolutePath();
        int srcParentLen = srcParent.length();
        String targetPath = targetDir.getCacheKey();

        // Avoid self copy, that will delete the file !
        if (srcParent.equals(targetPath)) {
           return false;
        }

        // Create a temporary buffer to speed up copy operation
        byte[] buffer = new byte[65536]; //64K
        
        FileEntry target = CommonUtils.createFileHandle(targetPath);
        String[] permissions = null;
        // The target's mode, owner and group are saved only for storage targets (not archive
        // entries), because those are the only ones restored at the end. Results with fewer than
        // three fields become nulls, which skips the restore.
        if (target.isStorageFile()) {
            // save permissions of the target folder before we chmod it
            permissions = lib3c_2.getFileInfo(target.getAbsolutePath());
            if (permissions == null || permissions.length <= 2)
                permissions = new String[]{null, null, null};
        }

        // Make target writable
        lib3c_2.chmod(ShellCommand.rootAvailable, false, "777", targetPath);

        // direct rename when moving
        boolean renameFailed = false;
        ArrayList<FileEntry> moved = new ArrayList<>();
        if (!copyOnly) {
            int count = files.size();
            // The loop stops at the first failed rename; that entry and all later ones are handled
            // by the copy pass, which skips whatever is already in moved.
            for (int idx = 0; idx < count && !renameFailed; idx++) {
                // check for cancellation
                if (isCancelled()) {
                    return false;
                }
                FileEntry fic = (FileEntry) files.get(idx);
                // The status size is in KiB, truncated: a 5000-byte file reports 4.
                reportStatus((int) (fic.length() / 1024), 0, fic.getDisplayUri());
                reportProgress(count, idx, null);

                String iptPath = fic.getAbsolutePath();
                if (iptPath.startsWith(srcParent)) {
                    FileEntry fac = CommonUtils.createFileHandle(
                            Strings.builderOf(targetPath, "/").append(iptPath.substring(srcParentLen)).toString());
                    renameFailed = !fic.moveTo(fac);
                    if (!renameFailed) moved.add(fic);
                    if (!renameFailed && callback != null) {
                        // The callback gets the source and target as a pair, then the target
                        // alone.
                        callback.onChangedWithArgs(true, new Object[]{fic, fac});
                        callback.onChangedWithArgs(true, new Object[]{fac});
                    }
                }
            }
        }

        // Actual copy when copying or when we fail to rename
        if (copyOnly || renameFailed) {
            // First pass, list all inner files
            for (int i = 0; i < files.size(); i++) {
                // The bound is read again on every pass, so children appended here are expanded in
                // turn. The list ends up holding the whole tree, each folder before its contents.
                AbstractFileEntry ffs = (AbstractFileEntry) files.get(i);
                // Folders already moved by rename are not expanded, since their contents went with
                // them.
                if (ffs.isDirectory() && !moved.contains(ffs)) {
                    FileEntry[] flist = ffs.listChildren();
                    if (flist != null) {
                        Collections.addAll(files, flist);
                    }
                }
            }

            success = true;
            // Walks the flattened list in order, so a folder entry is handled before anything
            // inside it.
            for (int idx = 0; idx < files.size(); idx++) {
                // check for cancellation
                if (isCancelled()) {
                    return false;
                }

                FileEntry fic = (FileEntry) files.get(idx);
                if (moved.contains(fic)) continue;
                reportStatus((int) (fic.length() / 1024), 0, fic.getDisplayUri());
                reportProgress(files.size(), idx, null);

                String iptPath = fic.getAbsolutePath();
                if (iptPath.startsWith(srcParent)) {
                    // Convert source file path to target file path
                    FileEntry fac = CommonUtils.createFileHandle(
                            CommonUtils.joinPath(targetPath, iptPath.substring(srcParentLen)));
                    // Create directory for this file if needed
                    FileEntry pfc = fac.getParent();
                    // Parent creation falls back in three steps: mkdirs, then makeDir with chmod,
                    // then a shell mkdir and chmod 777 run with 15000 as its argument. The last
                    // step's result is not checked, so a parent that is still missing shows up as
                    // a failed copy below.
                    if (!pfc.exists()) {
                        if (!((AbstractFileEntry) pfc).mkdirs()) {
                            if (!lib3c_2.makeDir(pfc.getAbsolutePath())
                                    || !lib3c_2.chmod(true, false, "777", pfc.getAbsolutePath())) {
                                new ShellCommand("mkdir "+ CommonUtils.escapeForShell(pfc.getAbsolutePath())+"\n" +
                                        "chmod 777 "+ CommonUtils.escapeForShell(pfc.getAbsolutePath())+"\n").run(15000);
                            }
                        }
                    }
                    // Only an existing non-folder destination counts as a clash; an existing
                    // folder is not asked about.
                    if (!((AbstractFileEntry) fac).isDirectory() && fac.exists()) {
                        // don't overwrite
                        if (CommonUtils.skipAll) {
                            continue;
                        }
                        if (!CommonUtils.overwriteAll) {
                            // ask the user what to do with the existing file
                            fac = (FileEntry) processResult(fac);
                            if (isCancelled()) {
                                return false;
                            }
                            if (fac == null) {
                                continue;
                            }
                            if (!fac.delete())
                                Log.w("app.ui", "Could not delete destination file!");
                        }
                    }

                    // The buffer allocated above is reused for every file in this run.
                    boolean copied = CommonUtils.copyFile(context, fic, fac, this, buffer);
                    success &= copied;

                    // keep entries created directly in the target folder
                    if (fac.getParent().isSameFile(targetDir))
                        ipts.add(fac);

                    if (isCancelled()) {
                        return false;
                    }
                    if (fac.exists()) {
                        // A copy counts when the destination exists and is a folder or has the
                        // source's length. A size mismatch is not treated as a failure only when
                        // the source is a zero-length entry of a SingleGzipArchive.
                        if (((AbstractFileEntry) fac).isDirectory() || fac.length() == fic.length()) {
                            if (callback != null) {
                                callback.onChangedWithArgs(true, new Object[]{fac});
                            }
                            success = copied;
                        } else if (!(fic.getArchive() instanceof SingleGzipArchive)
                                || fic.length() != 0) {
                            Log.w("app.ui", Strings.builder("Failed to copy (different sizes) ")
                                        .append(fic.getDisplayUri()).append(" / ")
                                    .append(fac.length()).append(" vs ").append(fic.length())
                                    .toString());
                            success = false;
                        }
                    } else {
                        Log.w("app.ui", Strings.builder("Failed to copy ").append(fic.getDisplayUri())
                                .toString());
                        success = false;
                    }

                    // when moving, delete the source or keep it for deletion at the end
                    if (!copyOnly && success) {
                        // Storage files are deleted immediately. Every other source is queued at
                        // the front of opt, so children come before their parent folder and
                        // folders are empty when deleted.
                        if (!(fic.isStorageFile() && !((AbstractFileEntry) fic).isDirectory())) {
                            opt.add(0, fic);
                        } else {
                            if (!fic.delete()) {
                                Log.w("app.ui", new StringBuilder("Failed to delete file ")
                                        .append(fic.getDisplayUri()).toString());
                                // A storage file that could not be deleted is queued again for the
                                // final pass.
                                opt.add(0, fic);
                            } else if (callback != null) {
                                callback.onChangedWithArgs(true, new Object[]{fic, fac});
                            }
                        }
                    }
                }

                // we failed at this copy if needed
                if (!success) {
                    // Any entry added here makes the whole method return false, even if later
                    // files copy fine.
                    failedEntries.add(fic);
                }
            }
        } else {
            success = true;
        }

        // Now delete any leftover files if we needed to delete files
        int opl = opt.size();
        // Queued sources are deleted in queue order, children first. A failed delete falls back to
        // lib3c_2.remove, and the callback is told about each entry either way.
        for (int j = 0; j < opl; j++) {
            FileEntry fic = opt.get(j);

            // Remove file (sub) entry
            if (!fic.delete())
                lib3c_2.remove(false, fic.getAbsolutePath());

            // refresh navigation
            if (callback != null)
                callback.onChangedWithArgs(true, new Object[]{fic});
        }

        if (permissions != null && permissions[0] != null) {
            // rebuild the saved mode as its octal digits
            char[] chrs = {'r', 'w', 'x', 'r', 'w', 'x', 'r', 'w', 'x'};
            // Each matching letter adds one octal digit written in decimal. For example, rwxr-x---
            // gives 400+200+100+40+10 = 750, which is passed to chmod as the text "750". A
            // character that does not match, such as '-', or one past the string's end adds
            // nothing.
            int[] ints = {400, 200, 100, 40, 20, 10, 4, 2, 1};
            int i, chmodvalue = 0;

            for (i = 0; i < chrs.length; i++) {
                if (i < permissions[0].length() && permissions[0].charAt(i) == chrs[i]) {
                    chmodvalue += (ints[i]);
                }
            }
            // A rebuilt value of 0 skips the whole restore, chown included, so the target keeps
            // the 777 set above.
            if (chmodvalue != 0) {
                lib3c_2.chmod(lib3c_2.checkRoot(), false, String.valueOf(chmodvalue), targetPath);
                lib3c_2.chown(lib3c_2.checkRoot(), false, permissions[1], permissions[2], targetPath);
                // Only entries created directly in the target folder get the saved mode and owner;
                // deeper entries keep whatever copyFile gave them.
                for (i = 0; i < ipts.size(); i++) {
                    String iptPath = ipts.get(i).getAbsolutePath();
                    lib3c_2.chmod(lib3c_2.checkRoot(), false, String.valueOf(chmodvalue), iptPath);
                    lib3c_2.chown(lib3c_2.checkRoot(), false, permissions[1], permissions[2], iptPath);
                }
            }
        }

        return success && failedEntries.isEmpty();
    }
}
