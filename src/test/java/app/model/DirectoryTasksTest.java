/*
 * Tests for two folder checks that run as background tasks on a temporary folder, which setUp
 * registers as a mounted primary storage volume. TestDirectoryTask probes whether a path can be
 * written and, on failure, shows a dialog whose positive button leads to a permission toast.
 * ReadAccessTask asks for the storage read permission when a folder lists nothing.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;

import app.task.BackgroundTask;
import ccc71.bs.R;
import ccc71.bs.TestSupport;
import ccc71.bs.bs_activity;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTasksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File storage;
    Activity activity;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(bs_activity.class).setup().get();
        storage = tmp.newFolder("storage");
        // Registering the folder as a volume lets the tasks map a path under it to a storage
        // volume; the task below reports index 0 for it.
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", storage, "storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    /**
     * Tasks run off the main thread, so the helper polls until the status turns FINISHED before
     * the test checks the results.
     */
    static void run(BackgroundTask task) {
        task.executeParallel(new Void[0]);
        TestSupport.waitFor(() -> task.status == BackgroundTask.Status2.FINISHED);
    }

    @Test
    public void writeTestOnAStorageFolder() throws IOException {
        TestDirectoryTask task = new TestDirectoryTask(activity, storage.getPath(), R.string.text_no_access, R.string.permission_read_external);
        run(task);
        assertTrue(task.writable);
        // The probe entry used for the write test is removed again, and no dialog is shown on
        // success.
        assertFalse(new File(storage, "test_directory").exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a folder that can't be made
        File file = new File(storage, "file");
        // A plain file at the path means no folder can be made there, which drives the failure
        // branch.
        assertTrue(file.createNewFile());
        task = new TestDirectoryTask(activity, file.getPath(), R.string.text_no_access, R.string.permission_read_external);
        run(task);
        assertFalse(task.writable);
        // Index 0 is the one volume that setUp registered.
        assertEquals(0, task.storageIndex);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The no-access message is formatted with the failing path.
        assertEquals(activity.getString(R.string.text_no_access, file.getPath()), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the posted toast run before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.permission_read_external), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionIsAskedForAFolderThatListsNothing() throws IOException {
        // The folder is still empty here, so the permission is requested with the request code
        // passed in, 5.
        run(new ReadAccessTask(storage.getPath(), activity, null, 5));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        new File(storage, "a.txt").createNewFile();
        run(new ReadAccessTask(storage.getPath(), activity, null, 6));
        // Once the folder lists a file, no new request is made: the last request is still the one
        // from code 5.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
