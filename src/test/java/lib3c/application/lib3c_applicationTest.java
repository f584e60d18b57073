/*
 * Robolectric tests of application start-up: onCreate installing a crash handler that appends to a
 * report file and then passes the error on to the previous handler, a language preference with a
 * region being applied to the configuration, and the shortcut service starting only when a
 * notification shortcut is set. The tests wait for the background workers started by onCreate
 * before checking anything. tearDown joins them again and resets the shared test state, so static
 * fields and preferences do not carry over from one test to the next.
 */
package lib3c.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import app.prefs.AppPrefs;
import app.report.CommonUtils;
import ccc71.bs.TestSupport;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.lib3c_shortcut_service;

@RunWith(RobolectricTestRunner.class)
public class lib3c_applicationTest {
    /**
     * Workers are joined before the reset, so a late worker cannot write preferences or statics
     * after they have been cleared.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    @Test
    public void startInstallsTheCrashHandlerThatWritesTheReport() throws Exception {
        // the handler is installed once per process: start again as in a fresh one
        TestSupport.joinWorkers();
        // Nulling the stored handler is what lets the onCreate below install it again; the handler
        // assertions that follow depend on that fresh install.
        CommonUtils.defaultExceptionHandler = null;
        RuntimeEnvironment.getApplication().onCreate();
        TestSupport.joinWorkers();
        assertNotNull(lib3c_activity_control.instance);
        assertTrue(CommonUtils.logFilePath.endsWith("support/crash_reports.txt"));
        assertSame(CommonUtils.defaultExceptionHandler, Thread.getDefaultUncaughtExceptionHandler());

        Throwable[] passedOn = new Throwable[1];
        // The previous handler is swapped for a recorder, so the crash is captured here instead of
        // reaching the real one. It is restored in finally so later tests keep it.
        Thread.UncaughtExceptionHandler platform = CommonUtils.previousExceptionHandler;
        CommonUtils.previousExceptionHandler = (thread, error) -> passedOn[0] = error;
        try {
            RuntimeException crash = new RuntimeException("boom at start");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, passedOn[0]);
        } finally {
            CommonUtils.previousExceptionHandler = platform;
        }
        // A second report is written after the crash; the indexOf comparison below checks that
        // reports are appended in order rather than overwritten.
        CommonUtils.logCrash(new IllegalStateException("logged later"), true);

        String report = new String(Files.readAllBytes(Paths.get(CommonUtils.logFilePath)), StandardCharsets.UTF_8);
        assertTrue(report.contains("boom at start"));
        assertTrue(report.indexOf("logged later") > report.indexOf("boom at start"));
    }

    @Test
    public void theChosenLanguageWithARegionIsApplied() throws Exception {
        lib3c_application app = (lib3c_application) RuntimeEnvironment.getApplication();
        TestSupport.joinWorkers();
        AppPrefs.getPrefs().edit().putString(app.getString(ccc71.bs.R.string.PREFSKEY_LANGUAGE), "pt-rBR").commit();
        // AppPrefs.language is cleared so the result does not depend on a value set earlier. The
        // expected locale shows the "pt-rBR" form being split into language pt and region BR.
        AppPrefs.language = null;

        app.onConfigurationChanged(app.getResources().getConfiguration());

        assertEquals(new Locale("pt", "BR"), app.getResources().getConfiguration().locale);
    }

    @Test
    public void theShortcutServiceStartsOnlyWithANotificationShortcut() throws Exception {
        lib3c_application app = (lib3c_application) RuntimeEnvironment.getApplication();
        TestSupport.joinWorkers();
        // With no shortcut set, the first start must leave the started-service queue empty.
        assertNull(shadowOf(app).getNextStartedService());

        AppPrefs.setNotificationShortcut(app, 1);
        // Workers are joined before the queue is read, so a service start made by a start worker
        // is already recorded.
        app.onCreate();
        TestSupport.joinWorkers();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(lib3c_shortcut_service.class.getName(), started.getComponent().getClassName());
    }
}
