/*
 * Tests for static helpers in CommonUtils and AppPrefs. They cover the crash handler and its
 * report file, string splitting, the choice of file handle by path prefix, zip creation with
 * excluded paths and cancellation, and persisted document tree grants handed to a waiting callback
 * once. Two more check that preferences are read through to the default store and that a failed
 * close makes a copy fail. tearDown puts the previous default exception handler back and clears
 * the static fields the tests touch.
 */
package app.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import app.callback.ArrayStateListener;
import app.prefs.AppPrefs;
import app.storage.ArchiveFileEntry;
import app.storage.CopyPlan;
import app.storage.FileEntry;
import app.storage.LocalFile;
import app.storage.SafFile;
import app.task.WorkerThread2;
import ccc71.bs.TestSupport;
import ccc71.progress.ProgressTask;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.joinWorkers();
        TestSupport.reset();
        // Puts back the handler that was in place before CommonUtils installed its own, then
        // clears the saved references.
        Thread.setDefaultUncaughtExceptionHandler(CommonUtils.previousExceptionHandler);
        CommonUtils.defaultExceptionHandler = null;
        CommonUtils.previousExceptionHandler = null;
        CommonUtils.logFilePath = null;
    }

    @Test
    public void crashesOfTheAppAndOfItsWorkersGoToTheCrashFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.joinWorkers();
        // The handler is installed off the test thread, so the test joins the workers and polls
        // until it is set.
        TestSupport.waitFor(() -> CommonUtils.defaultExceptionHandler != null);
        // The saved handler is restored at the end because the test swaps in a recorder for the
        // chained handler.
        Thread.UncaughtExceptionHandler platform = CommonUtils.previousExceptionHandler;
        // The report path is the app data directory followed by support/crash_reports.txt, and the
        // helper must point at the same file.
        File crashFile = new File(AppPrefs.getDataDirectory(context) + "support/crash_reports.txt");
        assertEquals(crashFile.getPath(), CommonUtils.logFilePath);
        List<Throwable> passedOn = new ArrayList<>();
        // Records what the installed handler passes on to the handler before it.
        CommonUtils.previousExceptionHandler = (t, e) -> passedOn.add(e);

        RuntimeException crash = new RuntimeException("uncaught boom");
        // Calls the installed handler directly, as the runtime would for an uncaught crash on this
        // thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        new WorkerThread2() {
            @Override
            public void work() {
                throw new IllegalStateException("worker boom");
            }
        }.join();

        String report = new String(Files.readAllBytes(crashFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("uncaught boom"));
        assertTrue(report.contains("version " + CommonUtils.reportSuffix));
        assertTrue(report.contains("worker boom"));
        assertEquals(Collections.singletonList(crash), passedOn);
        CommonUtils.previousExceptionHandler = platform;
    }

    @Test
    public void splitStringSplitsOnThePlainCharacterAndKeepsEmptyParts() {
        // Consecutive separators keep an empty part: "-3__-5" gives three parts.
        assertArrayEquals(new String[]{"-3", "", "-5"}, CommonUtils.splitString("-3__-5", '_'));
        // The separator is matched as a plain character, so '.' splits "1.2" into two parts.
        assertArrayEquals(new String[]{"1", "2"}, CommonUtils.splitString("1.2", '.'));
        // Without a separator the whole string comes back as one part.
        assertArrayEquals(new String[]{"7"}, CommonUtils.splitString("7", ','));
    }

    @Test
    public void createFileHandleDispatchesOnTheScheme() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.zip");
        CommonUtils.createZipArchive(null, new CopyPlan(null, false, new LocalFile(zip), false, false), null);

        assertTrue(CommonUtils.createFileHandle("zip://" + zip.getPath()) instanceof ArchiveFileEntry);
        assertTrue(CommonUtils.createFileHandle("tar://" + zip.getPath()) instanceof ArchiveFileEntry);
        assertTrue(CommonUtils.createFileHandle("content://com.android.externalstorage.documents/tree/primary%3ADownload") instanceof SafFile);
        assertTrue(CommonUtils.createFileHandle("/sdcard/Download") instanceof LocalFile);
    }

    @Test
    public void createZipArchiveNamesEntriesAfterTheItemSkipsExcludedPathsAndStopsOnCancel() throws Exception {
        File base = new File(RuntimeEnvironment.getApplication().getCacheDir(), "data");
        new File(base, "cache").mkdirs();
        write(new File(base, "prefs.xml"), "<map/>");
        write(new File(base, "cache/big.bin"), "skip me");
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.zip");
        // Entry names start with the item's folder name, "data/". A path added to plan.files is
        // left out of the archive, together with its folder entry.
        CopyPlan plan = new CopyPlan(null, false, new LocalFile(target), false, false).addItem(new LocalFile(base));
        plan.files.add(new LocalFile(new File(base, "cache")));

        assertTrue(CommonUtils.createZipArchive(null, plan, null));
        try (ZipFile zip = new ZipFile(target)) {
            assertEquals("<map/>", new String(zip.getInputStream(zip.getEntry("data/prefs.xml")).readAllBytes(), StandardCharsets.UTF_8));
            assertNull(zip.getEntry("data/cache/big.bin"));
            assertNull(zip.getEntry("data/cache/"));
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressTask task = new ProgressTask(activity, "zip", 0, true, true) {
            @Override
            public void doWork() {
            }

            @Override
            public void onPostExecute(Object result) {
            }
        };
        // A cancelled progress task makes createZipArchive return false.
        task.cancel(true);
        assertFalse(CommonUtils.createZipArchive(activity, plan, task));
    }

    @Test
    public void aGrantedDocumentTreeIsKeptAndHandedToTheWaitingCallbackOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        List<Object> got = new ArrayList<>();
        CommonUtils.pendingUriCallback = new ArrayStateListener() {
            @Override
            public void onChangedWithArgs(boolean granted, Object[] args) {
                // Records the granted tree Uri, or null if the grant failed.
                got.add(granted ? args[0] : null);
            }

            @Override
            public void onChanged(boolean value) {
            }
        };

        CommonUtils.persistUriPermission(activity, Activity.RESULT_OK, new Intent().setData(tree));
        // The callback is cleared after the first grant, so the second call hands nothing on and
        // got stays at one element.
        CommonUtils.persistUriPermission(activity, Activity.RESULT_OK, new Intent().setData(tree));

        assertEquals(Collections.singletonList(tree), got);
        assertNull(CommonUtils.pendingUriCallback);
    }

    @Test
    public void prefsValuesReadThroughToTheStoreTheSettingsScreensWrite() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(AppPrefs.getString2("prefs.test", null));

        // Written through the platform default preferences, yet AppPrefs must see it, so both read
        // the same store.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefs.test", "a").commit();
        AppPrefs.setIntPref("prefs.count", 5);

        assertEquals("a", AppPrefs.getString2("prefs.test", null));
        // Int values are kept as strings in the values map, and that map is the same instance as
        // the cache.
        assertEquals("5", AppPrefs.getPrefs().values.get("prefs.count"));
        assertSame(AppPrefs.getPrefs().values, AppPrefs.getPrefs().cache);
        assertTrue(AppPrefs.getPrefs().values.containsKey("prefs.count"));
    }

    @Test
    public void copyFileFailsWhenTheDestinationCannotBeClosed() throws Exception {
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.txt");
        write(src, "data");
        // The stream writes normally but fails on close, so copyFile must report failure even
        // though all bytes were written.
        LocalFile dst = new LocalFile(new File(src.getParent(), "dst.txt")) {
            @Override
            public OutputStream openOutputStream() {
                return new FilterOutputStream(super.openOutputStream()) {
                    @Override
                    public void close() throws IOException { throw new IOException("disk full"); }
                };
            }
        };
        // The activity and listener are null, and the 1024-byte array is the copy buffer.
        assertFalse(CommonUtils.copyFile(null, new LocalFile(src), dst, null, new byte[1024]));
    }

    static void write(File file, String text) throws Exception {
        // Writes the text with FileWriter's default charset; the try-with-resources closes the
        // file before a test reads it.
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }
}
