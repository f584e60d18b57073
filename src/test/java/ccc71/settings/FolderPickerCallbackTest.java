/*
 * Robolectric tests for choosing a custom app-data folder from the general settings.
 * pickCustomFolder opens that screen, feeds the data-location listener the custom choice, takes
 * the FolderPicker adapter out of the dialog's ListView and opens it on the storage root;
 * openFolder then taps a subfolder by name. One test confirms a folder and checks that an existing
 * file moves there and that it becomes the data directory; the other picks a folder whose name has
 * a space and checks that the choice is refused and the data directory stays. Workers are joined
 * before opening the screen and after each test, where the shared reset also runs.
 */
package ccc71.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import app.model.ResourceIds;
import app.prefs.AppPrefs;
import app.report.CommonUtils;
import app.storage2.StoragePaths;
import ccc71.browse.FolderPicker;
import ccc71.bs.TestSupport;
import ccc71.bs.settingsTest;
import ccc71.bs.settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lib3c.ui.settings.fragments.lib3c_general_fragment;

@RunWith(RobolectricTestRunner.class)
public class FolderPickerCallbackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    /** General settings, data location "custom": the folder picker, opened on the storage root. */
    private FolderPicker pickCustomFolder() throws Exception {
        // Joined first so that tasks left from earlier work do not post into the screen opened
        // here.
        TestSupport.joinWorkers();
        // a settings screen recreates itself when the purchases load after it
        settingsTest.loadPurchases();
        Intent intent = new Intent(app, settings.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, lib3c_general_fragment.class.getName());
        settings activity = Robolectric.buildActivity(settings.class, intent).setup().get();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof lib3c_general_fragment) {
                ListPreference location = (ListPreference) ((lib3c_general_fragment) f).findPreference(app.getString(ResourceIds.PREFSKEY_APP_DATA));
                // The listener is called directly, without storing the value; for "2" it opens the
                // folder-picker dialog.
                location.getOnPreferenceChangeListener().onPreferenceChange(location, "2");
                ListView list = TestSupport.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
                // The picker is the adapter of the first ListView found, depth first, in the
                // dialog's window.
                FolderPicker picker = (FolderPicker) list.getAdapter();
                // Opened on the storage root, where the tests create their target folders.
                picker.open(CommonUtils.createFileHandle(StoragePaths.getStorageDir(app).getPath()));
                return picker;
            }
        }
        throw new AssertionError("general screen not shown");
    }

    private static void openFolder(FolderPicker picker, String name) {
        ListView list = TestSupport.find(picker.dialog.getWindow().getDecorView(), ListView.class);
        for (int pos = 1; pos < picker.getCount(); pos++) {
            // Row pos shows folders[pos - 1], so row 0 is skipped and the first folder sits at row
            // 1; an AssertionError is thrown if no folder has the name.
            if (picker.folders[pos - 1].getName().equals(name)) {
                list.performItemClick(null, pos, pos);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void pickedFolderReceivesTheDataAndBecomesTheDataDirectory() throws Exception {
        TestSupport.joinWorkers();
        File source = new File(AppPrefs.getDataDirectory(app));
        // A file with known content in the current data directory, which must later turn up in the
        // target.
        Files.write(new File(source, "notes.txt").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        File target = new File(StoragePaths.getStorageDir(app), "moved");
        // mkdirs must return true, so the target did not exist before this test.
        assertTrue(target.mkdirs());

        FolderPicker picker = pickCustomFolder();
        openFolder(picker, "moved");
        // Tapping the row must have made the picker's current folder the target.
        assertEquals(target.getPath(), picker.current.getAbsolutePath());
        picker.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the move is confirmed first
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        File moved = new File(target, "notes.txt");
        // Copy and deletion are polled one after the other, since the move runs in the background.
        TestSupport.waitFor(moved::exists);
        TestSupport.waitFor(() -> !new File(source, "notes.txt").exists());
        assertEquals("kept", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));
        // The new data directory is the target path with a trailing slash.
        assertEquals(target.getPath() + "/", AppPrefs.getDataDirectory(app));
    }

    @Test
    public void folderWithSpaceIsRefused() throws Exception {
        String before = AppPrefs.getDataDirectory(app);
        assertTrue(new File(StoragePaths.getStorageDir(app), "my data").mkdirs());

        FolderPicker picker = pickCustomFolder();
        // Kept so that the latest dialog can be compared against it after the positive button.
        AlertDialog pickerDialog = picker.dialog;
        openFolder(picker, "my data");
        pickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A dialog other than the picker must be the latest one, and the data directory must not
        // have changed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() == pickerDialog);
        assertEquals(before, AppPrefs.getDataDirectory(app));
    }
}
