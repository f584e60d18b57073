/*
 * Drives the browser's favourites list: FavoritesAdapter shows a new-favourite row at position 0
 * followed by the rows stored in FavoritesDb, and its edit and delete buttons open dialogs whose
 * confirmation updates both the adapter and the database. Writes happen on background workers, so
 * the tests wait for the adapter and join the workers before reading the database again. The
 * default favourites depend on the static ShellCommand.rooted, which each test sets and tearDown
 * restores.
 */
package ccc71.browse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.files.db.FavoritesDb;
import ccc71.bs.R;
import ccc71.bs.TestSupport;
import ccc71.bs.bs_activity;
import ccc71.shell.ShellCommand;
import lib3c.ui.browse.widgets.lib3c_browse_new_fav_item;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Captured when the test instance is made, before any test changes the static flag.
     */
    final boolean rooted = ShellCommand.rooted;

    @After
    public void tearDown() throws Exception {
        ShellCommand.rooted = rooted;
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    static FavoritesAdapter adapter(Activity activity) {
        // A fresh snapshot of the database's names and paths, as the screen would build it.
        FavoritesDb db = new FavoritesDb(activity);
        FavoritesAdapter.FavoritesData data = new FavoritesAdapter.FavoritesData();
        data.names = db.getNames();
        data.paths = db.getPaths();
        return new FavoritesAdapter(activity, data);
    }

    /** The row of the given favourite, as the list shows it. */
    static View row(FavoritesAdapter adapter, String name) {
        // Starts at 1 because position 0 is the new-favourite row, not a stored one.
        for (int i = 1; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItem(i)))
                return adapter.getView(i, null, new ListView(adapter.activity));
        }
        // A missing row fails the test with the name as the message.
        throw new AssertionError(name);
    }

    static void save(String name, String path) {
        // Fills the most recent alert dialog, which must be the add or edit form, and confirms it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edit_path)).setText(path);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String[] stored(Context context) {
        return new FavoritesDb(context).getNames();
    }

    @Test
    public void defaultRowsAddEditDelete() throws Exception {
        ShellCommand.rooted = false;
        bs_activity activity = Robolectric.buildActivity(bs_activity.class).setup().get();
        FavoritesAdapter adapter = adapter(activity);
        assertArrayEquals(new String[]{"System", "Vendor"}, adapter.data.names);
        assertArrayEquals(new String[]{"/system", "/vendor"}, adapter.data.paths);

        ((lib3c_browse_new_fav_item) adapter.getView(0, null, null)).newButton.performClick();
        save("Docs", "/sdcard/Documents");
        // Four rows: the new-favourite row and three favourites; the wait covers the background
        // save.
        TestSupport.waitFor(() -> adapter.getCount() == 4);
        assertArrayEquals(new String[]{"Docs", "System", "Vendor"}, stored(activity));

        row(adapter, "Docs").findViewById(R.id.cb_browser_edit).performClick();
        save("Documents", "/sdcard/Documents");
        // The edit replaces the row in place, so position 1 now holds the new name.
        TestSupport.waitFor(() -> "Documents".equals(adapter.getItem(1)));
        assertArrayEquals(new String[]{"Documents", "System", "Vendor"}, stored(activity));

        row(adapter, "Documents").findViewById(R.id.cb_browser_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted list update; joining workers afterwards lets the
        // deletion reach the database before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter.getCount());
        TestSupport.joinWorkers();
        assertArrayEquals(new String[]{"System", "Vendor"}, stored(activity));
    }

    @Test
    public void aRootedDeviceGetsTheRootFolder() {
        ShellCommand.rooted = true;
        // With the flag set, the stored defaults are a single Root favourite instead of System and
        // Vendor.
        assertArrayEquals(new String[]{"Root"}, stored(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aTreeFromTheProviderIsKeptUntilItsRowIsDeleted() throws Exception {
        ShellCommand.rooted = false;
        bs_activity activity = Robolectric.buildActivity(bs_activity.class).setup().get();
        FavoritesAdapter adapter = adapter(activity);
        ((lib3c_browse_new_fav_item) adapter.getView(0, null, null)).providerButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        assertEquals(10001, request.requestCode);

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        // The test answers the picker itself with the chosen tree URI.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // The name is "URI:" plus the tree's document id, "primary%3ADownload" decoded to
        // "primary:Download".
        assertArrayEquals(new String[]{"System", "URI:primary:Download", "Vendor"}, adapter.data.names);
        assertArrayEquals(new String[]{"System", "URI:primary:Download", "Vendor"}, stored(activity));

        row(adapter, "URI:primary:Download").findViewById(R.id.cb_browser_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the row also releases the persisted permission taken when the tree was picked.
        assertTrue(activity.getContentResolver().getPersistedUriPermissions().isEmpty());
        TestSupport.joinWorkers();
        assertArrayEquals(new String[]{"System", "Vendor"}, stored(activity));
    }
}
