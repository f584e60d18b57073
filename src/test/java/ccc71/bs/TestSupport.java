package ccc71.bs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.fragment.BaseSearchFragment;
import app.dialog.ConfirmDialog;
import app.prefs.AppPrefs;
import app.storage2.StoragePaths;
import app.task.BackgroundTask;
import app.task.WorkerThread2;
import ccc71.db.SharedDatabase;
import ccc71.ui.ShortcutInfo2;
import ccc71.ui.UiUtils;

/**
 * Waits for the app's worker threads and background tasks, and clears the app's static state that
 * would otherwise carry over from one Robolectric application to the next.
 */
public final class TestSupport {
    public static void reset() {
        AppPrefs.prefs = null;
        StoragePaths.storageDir = null;
        AppPrefs.lightTheme = null;
        AppPrefs.fontSize = null;
        AppPrefs.language = null;
        AppPrefs.isIconTheme14Flag = null;
        AppPrefs.isIconTheme34Flag = null;
        UiUtils.shortcuts = new ShortcutInfo2[0];
        ConfirmDialog.shownKinds.clear();
        BaseSearchFragment.queriesByGroup.clear();
        BaseSearchFragment.currentQuery = null;
        // The counts stay: instances that the last test left open are finalized later and give
        // their count back then, so they cannot close a database that a newer instance uses.
        SharedDatabase.openDatabases.clear();
        // the FileProvider keeps the roots of the first application that used it
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the given class under root, depth first. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Waits for the application's start worker and for the background tasks, so that none of them
     * posts into the next test's application.
     */
    public static void joinWorkers() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof WorkerThread2) t.join(10000);
        }
        long end = System.currentTimeMillis() + 10000;
        for (Executor executor : new Executor[]{BackgroundTask.serialExecutor, BackgroundTask.poolExecutor}) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        }
    }
}
