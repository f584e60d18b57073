/*
 * Tests for FileCopyTask and MoveTask on temporary folders, checking the files left behind, the
 * final toast and the completion callback. When a target file already exists, FileCopyTask asks a
 * question in a dialog on a progress screen. copy() sets that screen up before any work runs, and
 * answer() replies to each dialog from the test thread while the task works on its own thread.
 * runTask covers the cases that finish without a question and returns the task's toast. tearDown
 * clears the static answer flags and the progress screen's static activity list so they don't
 * carry into the next test.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.callback.ArrayStateListener;
import app.report.CommonUtils;
import app.storage.FileEntry;
import app.task.BackgroundTask.Status2;
import ccc71.bs.R;
import ccc71.bs.TestSupport;
import ccc71.bs.bs_activity;
import lib3c.ui.progress.lib3c_ui_progress;
import lib3c.ui.progress.lib3c_ui_progress_service;
import lib3c.ui.widgets.lib3c_edit_text;

@RunWith(RobolectricTestRunner.class)
public class FileCopyTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    boolean completed;

    @After
    public void tearDown() throws Exception {
        // These static flags are set by the "yes to all" and "no to all" answers, and one test
        // sets overwriteAll directly.
        CommonUtils.overwriteAll = CommonUtils.skipAll = false;
        lib3c_ui_progress.activities.clear();
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    static void write(File file, String text) throws IOException {
        // Creates missing parent folders for nested paths such as sub/g.txt.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Copies (or moves) the named entries of src into target and returns the task's toast. */
    static String runTask(File src, File target, boolean copyOnly, String... names) {
        // Each name is resolved against src into a file handle, just as the task's callers pass
        // it.
        ArrayList<FileEntry> files = new ArrayList<>();
        for (String name : names)
            files.add(CommonUtils.createFileHandle(src + "/" + name));
        bs_activity activity = Robolectric.buildActivity(bs_activity.class).setup().get();
        // copyOnly picks both the title and the copy-or-move mode; there is no listener here.
        new FileCopyTask(activity, copyOnly ? "Copy" : "Move", R.drawable.share, files,
                CommonUtils.createFileHandle(target.getPath()), copyOnly, null).executeSerial();
        // The task ends by showing a toast, so the first toast marks the end of the run.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Copies src/f.txt, src/h.txt and src/sub into dst, where f.txt and h.txt exist. */
    FileCopyTask copy() throws IOException {
        File src = tmp.newFolder("src");
        write(new File(src, "f.txt"), "new");
        write(new File(src, "h.txt"), "new h");
        write(new File(src, "sub/g.txt"), "sub");
        File dst = tmp.newFolder("dst");
        write(new File(dst, "f.txt"), "old");
        write(new File(dst, "h.txt"), "old h");
        // f.txt and h.txt already exist in dst and will each raise a question, while sub does not
        // exist there and copies without one.
        ArrayList<FileEntry> files = new ArrayList<>();
        for (String name : new String[]{"f.txt", "h.txt", "sub"})
            files.add(CommonUtils.createFileHandle(src + "/" + name));
        bs_activity activity = Robolectric.buildActivity(bs_activity.class).setup().get();
        FileCopyTask task = new FileCopyTask(activity, "Copy", R.drawable.share, files,
                CommonUtils.createFileHandle(dst.getPath()), true, new ArrayStateListener() {
            @Override
            public void onChangedWithArgs(boolean checked, Object[] objects) {
            }

            @Override
            public void onChanged(boolean value) {
            }

            @Override
            public void onCompleted() {
                completed = true;
            }
        });
        // the task starts once the progress screen that it opens is there to ask the questions
        ArrayList<Runnable> queued = new ArrayList<>();
        // The executor only stores the runnable, so no work runs until queued.get(0) is started
        // below.
        task.executeOnExecutor(queued::add);
        Intent progress;
        // Intents started along the way are skipped until the one for the progress screen is
        // found.
        do {
            progress = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!progress.getComponent().getClassName().equals(lib3c_ui_progress.class.getName()));
        lib3c_ui_progress_service service = Robolectric.buildService(lib3c_ui_progress_service.class).create().get();
        // Makes Robolectric's bindService hand back this service's binder, so the progress screen
        // can connect to it while it is set up.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(progress.getComponent().getPackageName(), lib3c_ui_progress_service.class.getName()), service.onBind(null));
        Robolectric.buildActivity(lib3c_ui_progress.class, progress).setup();
        // The work runs on its own thread so that the test thread stays free to poll for dialogs
        // and answer them.
        new Thread(queued.get(0)).start();
        return task;
    }

    /** Waits for the question about the named file and gives the answer. */
    static void answer(String name, int button) {
        // Looking for the info_name view tells a conflict question apart from other dialogs, such
        // as the rename prompt.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.info_name) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(name, ((TextView) dialog.findViewById(R.id.info_name)).getText().toString());
        // The button id picks the answer: yes, no, rename, yes to all, no to all or abort.
        dialog.findViewById(button).performClick();
    }

    static void finish(FileCopyTask task) {
        TestSupport.waitFor(() -> task.status == Status2.FINISHED);
    }

    @Test
    public void copyAsksBeforeOverwriting() throws IOException {
        FileCopyTask task = copy();
        // Yes overwrites f.txt and no keeps h.txt. The source f.txt is still there afterwards
        // because this is a copy.
        answer("f.txt", R.id.button_yes);
        answer("h.txt", R.id.button_no);
        finish(task);
        File dst = new File(tmp.getRoot(), "dst");
        assertEquals("new", read(new File(dst, "f.txt")));
        assertEquals("old h", read(new File(dst, "h.txt")));
        assertEquals("sub", read(new File(dst, "sub/g.txt")));
        assertTrue(new File(tmp.getRoot(), "src/f.txt").exists());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_op_success), ShadowToast.getTextOfLatestToast());
        assertTrue(completed);
    }

    @Test
    public void renameWritesBesideTheExistingFile() throws IOException {
        FileCopyTask task = copy();
        // Renaming opens a second dialog with an edit field, which is found by searching the
        // dialog's view tree.
        answer("f.txt", R.id.button_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((lib3c_edit_text) TestSupport.find(rename.getWindow().getDecorView(), lib3c_edit_text.class)).setText("f2.txt");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click handlers posted by the rename dialog so the task can go on to the next
        // conflict.
        shadowOf(Looper.getMainLooper()).idle();
        // "Yes to all" overwrites h.txt and leaves CommonUtils.overwriteAll set, which tearDown
        // clears.
        answer("h.txt", R.id.button_yes_all);
        finish(task);
        File dst = new File(tmp.getRoot(), "dst");
        assertEquals("old", read(new File(dst, "f.txt")));
        assertEquals("new", read(new File(dst, "f2.txt")));
        assertEquals("new h", read(new File(dst, "h.txt")));
        assertTrue(CommonUtils.overwriteAll);
    }

    @Test
    public void noToAllSkipsTheNextConflicts() throws IOException {
        FileCopyTask task = copy();
        // Only one answer is given: "no to all" also skips h.txt without asking, and sub still
        // copies.
        answer("f.txt", R.id.button_no_all);
        finish(task);
        File dst = new File(tmp.getRoot(), "dst");
        assertEquals("old", read(new File(dst, "f.txt")));
        assertEquals("old h", read(new File(dst, "h.txt")));
        assertEquals("sub", read(new File(dst, "sub/g.txt")));
    }

    @Test
    public void abortInterruptsTheCopy() throws IOException {
        FileCopyTask task = copy();
        // Aborting at the first question stops the task before sub is copied. The interrupted
        // toast is shown and onCompleted is still called.
        answer("f.txt", R.id.button_abort);
        finish(task);
        assertFalse(new File(tmp.getRoot(), "dst/sub").exists());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_op_interrupted), ShadowToast.getTextOfLatestToast());
        assertTrue(completed);
    }

    @Test
    public void moveTaskMovesAFolderContent() throws IOException {
        File src = tmp.newFolder("src");
        write(new File(src, "a.txt"), "a");
        write(new File(src, "sub/b.txt"), "b");
        File dst = new File(tmp.getRoot(), "dst/data");
        bs_activity activity = Robolectric.buildActivity(bs_activity.class).setup().get();
        // The target comes first and the source second. The target folder does not exist yet, and
        // the test expects it to be created and filled while src is emptied but left in place.
        new MoveTask(CommonUtils.createFileHandle(dst.getPath()), CommonUtils.createFileHandle(src.getPath()), activity).executeParallel(new Void[0]);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.text_op_success), ShadowToast.getTextOfLatestToast());
        assertEquals("a", read(new File(dst, "a.txt")));
        assertEquals("b", read(new File(dst, "sub/b.txt")));
        assertEquals(0, src.list().length);
    }

    @Test
    public void aCopyIntoItsOwnFolderIsRefused() throws IOException {
        File src = tmp.newFolder("src");
        write(new File(src, "a.txt"), "a");
        // Copying into the folder the entry already lives in gives the path error toast and leaves
        // the file unchanged.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_op_path_error), runTask(src, src, true, "a.txt"));
        assertEquals("a", read(new File(src, "a.txt")));
    }

    @Test
    public void anEarlyFailureIsReportedWhenTheLastFileCopies() throws IOException {
        File src = tmp.newFolder("src");
        // a.txt is a link to a missing file, so its copy fails while b.txt still copies. The final
        // toast is expected to be the failure text formatted with 1.
        Files.createSymbolicLink(new File(src, "a.txt").toPath(), new File(src, "gone.txt").toPath());
        write(new File(src, "b.txt"), "b");
        File dst = tmp.newFolder("dst");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_op_failed_on, 1), runTask(src, dst, true, "a.txt", "b.txt"));
        assertEquals("b", read(new File(dst, "b.txt")));
    }

    @Test
    public void aMoveIntoASubfolderLeavesTheRenamedEntriesThere() throws IOException {
        File src = tmp.newFolder("src");
        write(new File(src, "a.txt"), "a");
        write(new File(src, "b.txt"), "b");
        write(new File(src, "dst/b.txt"), "old b");
        // Set beforehand because runTask has no progress screen to answer the question about the
        // existing dst/b.txt.
        CommonUtils.overwriteAll = true;
        runTask(src, new File(src, "dst"), false, "a.txt", "b.txt");
        assertEquals("a", read(new File(src, "dst/a.txt")));
        assertEquals("b", read(new File(src, "dst/b.txt")));
        // Only a.txt and b.txt are moved, and no nested dst/dst may appear.
        assertFalse(new File(src, "dst/dst").exists());
    }
}
