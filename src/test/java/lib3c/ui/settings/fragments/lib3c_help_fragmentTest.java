/*
 * Robolectric tests for the support screen, shown as a fragment of the settings activity, covering
 * its rate and version entries, the support request mail, debug log capture, and the export and
 * import of settings, including an import from another package's folder. open builds the settings
 * activity with the fragment requested and finds it, and click calls a preference's listener
 * directly. awaitMail and awaitDialog poll for the results of the background tasks those clicks
 * start. tearDown stops any debug capture held in the static CommonUtils.debugLogProcess and
 * clears it, then joins the workers and resets state, so nothing carries over into the next test.
 */
package lib3c.ui.settings.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import app.model.ResourceIds;
import app.model.ViewIds;
import app.prefs.AppPrefs;
import app.report.CommonUtils;
import app.storage2.StoragePaths;
import ccc71.bs.TestSupport;
import ccc71.bs.settingsTest;
import ccc71.bs.settings;

import lib3c.ui.settings.activities.lib3c_versioning;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class lib3c_help_fragmentTest {
    /**
     * The Robolectric application, whose shadow records started activities and whose
     * ApplicationInfo one test changes and then restores.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // The capture process lives in a static field, so it has to be ended here or it would keep
        // running into later tests.
        if (CommonUtils.debugLogProcess != null) CommonUtils.debugLogProcess.terminate();
        CommonUtils.debugLogProcess = null;
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    /** The support screen as the settings activity shows it. */
    private lib3c_help_fragment open() throws Exception {
        // Joining first keeps earlier workers from recreating a screen while this one is being
        // built.
        TestSupport.joinWorkers();
        // a settings screen recreates itself when the purchases load after it
        settingsTest.loadPurchases();
        Intent intent = new Intent(app, settings.class);
        // EXTRA_SHOW_FRAGMENT makes PreferenceActivity open straight on the support fragment
        // instead of its header list.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, lib3c_help_fragment.class.getName());
        settings activity = Robolectric.buildActivity(settings.class, intent).setup().get();
        // Searches the activity's fragments for the support screen and fails with an
        // AssertionError if none is present.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof lib3c_help_fragment) return (lib3c_help_fragment) f;
        }
        throw new AssertionError("support screen not shown");
    }

    private static void click(lib3c_help_fragment screen, String key) {
        // A missing key gives a null preference, so the next line fails with a
        // NullPointerException rather than silently skipping the click.
        Preference pref = screen.findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    private File support() {
        // The folder in the app's data directory where the support request gathers its files.
        return new File(AppPrefs.getDataDirectory(app), "support");
    }

    /** The mail chooser that the support request starts, after its task has run. */
    private Intent awaitMail() {
        // Each poll drains all started intents and keeps the last chooser. Once one is found, it
        // checks the read-URI grant and returns the wrapped mail intent.
        Intent[] chooser = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) chooser[0] = next;
            }
            return chooser[0] != null;
        });
        // Without this flag the receiving app could not open the provider URIs attached to the
        // mail.
        assertTrue((chooser[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Waits for the dialog that ends the export or import task. */
    private void awaitDialog(int message) {
        // Matches on the message text of the latest dialog; String.valueOf turns a null message
        // into "null", which never equals a resource string.
        String text = app.getString(message);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /**
     * A missing or unreadable file yields an empty string, so the test fails on the content check
     * instead of on an exception.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Lists entry names in the order ZipFile enumerates them, which the callers compare against an
     * ordered List.of.
     */
    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) names.add(e.nextElement().getName());
        }
        return names;
    }

    @Test
    public void rateAndVersionEntries() throws Exception {
        lib3c_help_fragment screen = open();
        click(screen, "support_rate");
        // Rating opens ACTION_VIEW on the URL taken from the text_rate_app_url string resource.
        Intent rate = shadowOf(screen.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(app.getString(ResourceIds.text_rate_app_url), rate.getDataString());

        click(screen, "support_version");
        Intent version = shadowOf(screen.getActivity()).getNextStartedActivity();
        lib3c_versioning history = Robolectric.buildActivity(lib3c_versioning.class, version).setup().get();
        // no donate button when opened from the support screen
        assertEquals(android.view.View.GONE, history.findViewById(ViewIds.button_middle).getVisibility());
    }

    @Test
    public void supportRequestMailsTheGatheredFiles() throws Exception {
        // A preference set before the screen opens must show up in prefs.txt as "key = value".
        AppPrefs.setStringPref("support.test", "kept");
        lib3c_help_fragment screen = open();
        // The request picks up the crash file under the plural name and writes it out under the
        // singular one.
        File crash = new File(support(), "crash_reports.txt");
        Files.write(crash.toPath(), "boom".getBytes(StandardCharsets.UTF_8));

        click(screen, "support_request");
        Intent mail = awaitMail();

        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The subject ends with the device model, so the support mail identifies the phone.
        assertEquals("Support Request - " + Build.MODEL, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The first recipient must equal the fixed support address.
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
        String prefs = read(new File(support(), "prefs.txt"));
        assertTrue(prefs.contains("support.test = kept"));
        String info = read(new File(support(), "app_info.txt"));
        assertTrue(info.startsWith("App Package: " + app.getPackageName()));
        // the crash report is moved beside the other files
        assertFalse(crash.exists());
        assertEquals("boom", read(new File(support(), "crash_report.txt")));

        // every file goes through the FileProvider, readable by the mail app
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> paths = new ArrayList<>();
        for (Uri uri : streams) {
            // Every attachment goes through the package's ".fileprovider" authority, and its last
            // path segment is the file name.
            assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
            paths.add(uri.getLastPathSegment());
        }
        // The list is passed as the failure message so a failure shows which attachments were
        // actually sent.
        assertTrue(paths.toString(), paths.contains("prefs.txt") && paths.contains("app_info.txt") && paths.contains("crash_report.txt"));
    }

    @Test
    public void debugLogRunsUntilTheSupportRequestZipsIt() throws Exception {
        lib3c_help_fragment screen = open();
        // Starting the capture removes its entry from the screen at once, before the process is
        // running.
        click(screen, "support_debug");
        assertNull(screen.findPreference("support_debug"));
        // The process starts in the background, so the test waits until both the process and its
        // output file exist.
        TestSupport.waitFor(() -> CommonUtils.debugLogProcess != null && new File(support(), "debug.txt").exists());
        // a running capture hides the entry on the next visit too
        assertNull(open().findPreference("support_debug"));

        // Sending a request ends the capture, clears the static field and zips debug.txt on its
        // own into debug.zip.
        click(screen, "support_request");
        Intent mail = awaitMail();
        assertNull(CommonUtils.debugLogProcess);
        assertEquals(List.of("debug.txt"), entries(new File(support(), "debug.zip")));
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(streams.toString().contains("debug.zip"));
    }

    @Test
    public void exportThenImportGivesBackTheSettings() throws Exception {
        lib3c_help_fragment screen = open();
        // A device names the data folder after the package, which the backup's entries rely on;
        // Robolectric calls it "<package>-dataDir".
        String robolectricDir = app.getApplicationInfo().dataDir;
        // The folder is placed beside Robolectric's own and named after the package, as on a
        // device.
        File dataDir = new File(new File(robolectricDir).getParentFile(), app.getPackageName());
        // ApplicationInfo is shared with the rest of the run, so the finally block restores the
        // original path even when the test fails.
        app.getApplicationInfo().dataDir = dataDir.getPath();
        try {
            exportThenImport(screen, dataDir);
        } finally {
            app.getApplicationInfo().dataDir = robolectricDir;
        }
    }

    private void exportThenImport(lib3c_help_fragment screen, File dataDir) throws Exception {
        // mkdirs returns false for folders that already exist, so this assertion also requires a
        // fresh data folder.
        File prefsFile = new File(dataDir, "shared_prefs/settings.xml");
        File cached = new File(dataDir, "cache/junk.txt");
        assertTrue(prefsFile.getParentFile().mkdirs() && cached.getParentFile().mkdirs());
        Files.write(prefsFile.toPath(), "exported".getBytes(StandardCharsets.UTF_8));
        Files.write(cached.toPath(), "junk".getBytes(StandardCharsets.UTF_8));
        // The export lands in the storage directory under the name given by the settings_file
        // resource.
        File exported = new File(StoragePaths.getStorageDir(app), app.getString(ResourceIds.settings_file));

        click(screen, "support_export");
        awaitDialog(ResourceIds.exported_settings);
        // The data zip is only a temporary file: afterwards it sits inside the export, with
        // exactly the internal and data zips in that order, and no longer on its own.
        assertFalse(new File(StoragePaths.getStorageDir(app), "toolbox_data.zip").exists());
        assertEquals(List.of("toolbox_internal.zip", "toolbox_data.zip"), entries(exported));

        // Changing the preferences file and deleting the cache file lets the import prove that the
        // exported state comes back.
        Files.write(prefsFile.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        assertTrue(cached.delete());
        click(screen, "support_import");
        awaitDialog(ResourceIds.imported_settings);
        assertEquals("exported", read(prefsFile));
        assertFalse(new File(StoragePaths.getStorageDir(app), "toolbox_data.zip").exists());
        // the cache is left out of the backup
        assertFalse(cached.exists());
    }

    /** A zip of (name, String or byte[] content) pairs. */
    private static byte[] zip(Object... namesAndContents) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                Object content = namesAndContents[i + 1];
                zip.putNextEntry(new ZipEntry((String) namesAndContents[i]));
                zip.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    @Test
    public void importFromAnotherPackageMovesItsDataAndPaths() throws Exception {
        lib3c_help_fragment screen = open();
        String dataRoot = StoragePaths.getDataRoot(app);
        // Pointing the data directory at the ccc71.old folder sets up an import from another
        // package's layout.
        AppPrefs.setDataDirectory(dataRoot + "/ccc71.old/");
        File exported = new File(StoragePaths.getStorageDir(app), app.getString(ResourceIds.settings_file));
        try (FileOutputStream out = new FileOutputStream(exported)) {
            // The hand-built export holds the two inner zips, and each inner zip keeps its entries
            // under the old folder name.
            out.write(zip("toolbox_internal.zip", zip("ccc71.old/notes.txt", "internal"),
                    "toolbox_data.zip", zip("ccc71.old/data.txt", "data")));
        }

        click(screen, "support_import");
        File data = new File(dataRoot, app.getPackageName() + "/data.txt");
        String moved = dataRoot + "/" + app.getPackageName() + "/";
        // the theme refresh that this import starts may recreate the screen before its dialog shows
        TestSupport.joinWorkers();
        // The data directory preference is rewritten to the current package's folder, with a
        // trailing slash.
        assertEquals(moved, AppPrefs.getDataDirectory(app));
        assertEquals("data", read(data));
        assertEquals("internal", read(new File(app.getApplicationInfo().dataDir, "notes.txt")));
    }
}
