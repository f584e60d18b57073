/*
 * Robolectric tests for the progress machinery and several small Android components. StepTask is a
 * ProgressTask that reports one of four steps and then blocks on a latch, so a test can inspect a
 * running task and release it later with go.countDown(). Running tasks appear in the static
 * lib3c_progress_service.entries list, and the tests wait on it. They bind the dialog activity
 * lib3c_ui_progress to a hand-built lib3c_ui_progress_service and drive cancelling and
 * confirmation through it. Other tests cover the settings shortcut activity and receiver, the
 * permission activity, and the package-update receiver that clears the hue icon cache.
 */
package lib3c.ui.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.CountDownLatch;

import app.model.ResourceIds;
import app.model.ViewIds;
import ccc71.bs.TestSupport;
import ccc71.progress.ProgressTask;
import ccc71.ui.HueDrawables;
import lib3c.android.settings.lib3c_settings_activity;
import lib3c.android.settings.lib3c_settings_receiver;
import lib3c.ui.activities.lib3c_activity_permission;
import lib3c.ui.utils.lib3c_application_updated;

/**
 * The progress machinery (task, service, dialog), the settings shortcut forwarders, the permission
 * activity and the package-update receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressServicesTest {
    /**
     * A task with a fixed title, "Copying", that stays at its first step until the test lets it
     * go, so each test can inspect a task that is still running.
     */
    static class StepTask extends ProgressTask {
        /**
         * doWork blocks on this latch. The tests count it down once they are done so the task can
         * return and reach onPostExecute.
         */
        final CountDownLatch go = new CountDownLatch(1);
        /**
         * volatile because the task writes it while the test's waitFor loop polls it, possibly
         * from a different thread.
         */
        volatile boolean done;

        StepTask(Object owner, boolean cancellable) {
            // The last two arguments reach the dialog as "indeterminate" and "cancellable".
            super(owner, "Copying", 0, false, cancellable);
        }

        @Override
        public void doWork() {
            // Callers pass (max, progress): 1 of 4 steps.
            reportStatus(4, 1, "step 1");
            // Step 1 of 4 shows up as percent 25 in the service entry, which is the value the
            // tests wait for. The wait below keeps the task at that step.
            try {
                go.await();
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void askConfirmation(Activity activity, Object arg) {
            // The dialog activity answers, as the file copy's conflict dialog does.
            setResult(activity instanceof lib3c_ui_progress ? arg + " yes" : null);
        }

        @Override
        public void onPostExecute(Object result) {
            // hideNotification runs before done is set, so a test that sees done can already
            // expect entries to be empty, as the first test does.
            hideNotification(null);
            done = true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // The static lists outlive each test. Clearing them keeps a task or dialog from one test
        // from being found by the next, which reads entries.get(0) and entries.size().
        synchronized (lib3c_progress_service.entries) {
            lib3c_progress_service.entries.clear();
        }
        lib3c_ui_progress.activities.clear();
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    @Test
    public void backgroundTaskShowsItsProgressInTheForegroundNotification() {
        StepTask task = new StepTask(app, false);
        task.executeParallel();
        // The wait needs both an entry and percent 25, that is step 1 of 4 times 100, so the
        // notification checks below see the first step.
        TestSupport.waitFor(() -> !lib3c_progress_service.entries.isEmpty()
                && lib3c_progress_service.entries.get(0).percent == 25);

        // The owner is the Application, so the task starts the foreground service rather than the
        // dialog activity used in the next test.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(lib3c_ui_progress_service.class.getName(), started.getComponent().getClassName());

        // Robolectric only records the start, so the recorded intent is replayed into a built
        // service to run its start command.
        lib3c_ui_progress_service service = Robolectric.buildService(lib3c_ui_progress_service.class, started)
                .create().startCommand(0, 1).get();
        TestSupport.waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Copying", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(25, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("progress", n.getChannelId());

        task.go.countDown();
        // Releasing the latch lets the task finish. onPostExecute then hides the notification,
        // leaving entries empty.
        TestSupport.waitFor(() -> task.done);
        assertTrue(lib3c_progress_service.entries.isEmpty());
    }

    @Test
    public void taskStartedFromAnActivityShowsTheDialogWhoseCancelStopsTheTask() {
        Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
        StepTask task = new StepTask(owner, true);
        task.executeParallel();
        TestSupport.waitFor(() -> !lib3c_progress_service.entries.isEmpty());
        // With an Activity as owner, the task starts lib3c_ui_progress, and that intent is what
        // the dialog is built from.
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(lib3c_ui_progress.class.getName(), dialogIntent.getComponent().getClassName());

        // The dialog binds to the service named by the "ui" extra.
        lib3c_ui_progress_service service = Robolectric.buildService(lib3c_ui_progress_service.class).create().get();
        // Robolectric hands this binder to any bindService call for that component, so the dialog
        // connects to the hand-built service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), lib3c_ui_progress_service.class.getName()), service.onBind(null));
        ActivityController<lib3c_ui_progress> controller = Robolectric.buildActivity(lib3c_ui_progress.class, dialogIntent).create().start();
        lib3c_ui_progress dialogActivity = controller.get();
        // clientMessenger is set once the dialog has registered with the service. Percent is still
        // 25 because the task is blocked at step 1.
        TestSupport.waitFor(() -> lib3c_progress_service.entries.get(0).clientMessenger != null
                && lib3c_progress_service.entries.get(0).percent == 25);

        // A confirmation asked from the worker is answered through the open dialog activity.
        Object[] answer = new Object[1];
        // awaitResult blocks its caller, so it runs on its own thread. askConfirmation answers
        // "overwrite yes" only when given a lib3c_ui_progress, so that answer proves the request
        // went through the dialog.
        Thread worker = new Thread(() -> answer[0] = task.awaitResult("overwrite"));
        worker.start();
        TestSupport.waitFor(() -> answer[0] != null);
        assertEquals("overwrite yes", answer[0]);

        // The next update reaches the registered dialog: 2 of 4 steps on the main bar.
        task.reportStatus(4, 2, "step 2");
        // Step 2 of 4 is shown as "50%" and "2 / 4" on the first row. The second row stays hidden
        // because only one bar is in use.
        TestSupport.waitFor(() -> dialogActivity.primaryProgress == 2);
        AlertDialog dialog = dialogActivity.dialog;
        assertEquals("50%", ((TextView) dialog.findViewById(ViewIds.percent1)).getText().toString());
        assertEquals("2 / 4", ((TextView) dialog.findViewById(ViewIds.count1)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.ll_progress1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(ViewIds.ll_progress2).getVisibility());

        // The negative button cancels the task and finishes the dialog. The task is still blocked
        // on its latch, so it is released afterwards to let it end.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(task::isCancelled);
        assertTrue(dialogActivity.isFinishing());
        task.go.countDown();
    }

    @Test
    public void cancelFromTheOlderTasksDialogCancelsThatTaskNotTheNewerOne() {
        Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
        StepTask older = new StepTask(owner, true);
        older.executeParallel();
        // The wait for the first entry comes before starting the second task, so olderDialog is
        // the intent started for the older task.
        TestSupport.waitFor(() -> lib3c_progress_service.entries.size() == 1);
        Intent olderDialog = shadowOf(app).getNextStartedActivity();
        StepTask newer = new StepTask(owner, true);
        newer.executeParallel();
        TestSupport.waitFor(() -> lib3c_progress_service.entries.size() == 2);

        lib3c_ui_progress_service service = Robolectric.buildService(lib3c_ui_progress_service.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), lib3c_ui_progress_service.class.getName()), service.onBind(null));
        lib3c_ui_progress dialogActivity = Robolectric.buildActivity(lib3c_ui_progress.class, olderDialog).create().start().get();
        // The test waits for the service messenger before clicking, so the cancel has somewhere to
        // go.
        TestSupport.waitFor(() -> dialogActivity.serviceConnection.serviceMessenger != null);
        dialogActivity.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The wait stops when either task is cancelled, so cancelling the wrong one is caught by
        // the checks below.
        TestSupport.waitFor(() -> older.isCancelled() || newer.isCancelled());
        assertTrue(older.isCancelled());
        assertFalse(newer.isCancelled());
        older.go.countDown();
        newer.go.countDown();
    }

    @Test
    public void settingsShortcutsReachTheSystemScreensOrSayNotAvailable() {
        ShadowApplication shadowApp = shadowOf(app);
        // Started with this action, the settings activity forwards it as a broadcast to
        // lib3c_settings_receiver; it does not open a screen itself.
        Robolectric.buildActivity(lib3c_settings_activity.class, new Intent("ccc71.at.data.optim")).setup();
        Intent broadcast = shadowApp.getBroadcastIntents().get(0);
        assertEquals(lib3c_settings_receiver.class.getName(), broadcast.getComponent().getClassName());

        // The receiver is called directly with the recorded broadcast, and it opens the system
        // data usage screen for this action.
        new lib3c_settings_receiver().onReceive(app, broadcast);
        assertEquals(Settings.ACTION_DATA_USAGE_SETTINGS, shadowApp.getNextStartedActivity().getAction());

        // With checkActivities on, startActivity throws when no activity resolves the intent; the
        // receiver then shows the not-available toast.
        shadowApp.checkActivities(true);
        new lib3c_settings_receiver().onReceive(app, new Intent("ccc71.at.cpu.optim"));
        assertEquals(app.getString(ResourceIds.text_not_available),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionActivityAsksForItsPermissionAndFinishesOnTheAnswer() {
        Intent intent = new Intent().putExtra("permission", "android.permission.READ_EXTERNAL_STORAGE");
        lib3c_activity_permission activity = Robolectric.buildActivity(lib3c_activity_permission.class, intent).setup().get();
        assertEquals("android.permission.READ_EXTERNAL_STORAGE",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 100 with grant result -1, a denial. Even a refused permission finishes the
        // activity.
        activity.onRequestPermissionsResult(100, new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, new int[] {-1});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void packageUpdateClearsTheIconCache() throws Exception {
        HueDrawables.cache.put(1, new BitmapDrawable(app.getResources(), (android.graphics.Bitmap) null));
        // An unrelated action leaves the cache as it is; only the package-replaced action clears
        // it.
        new lib3c_application_updated().onReceive(app, new Intent("android.intent.action.SCREEN_ON"));
        assertEquals(1, HueDrawables.cache.size());
        new lib3c_application_updated().onReceive(app, new Intent("android.intent.action.MY_PACKAGE_REPLACED"));
        // Workers are joined before checking, so a clear done on a worker has finished.
        TestSupport.joinWorkers();
        assertEquals(0, HueDrawables.cache.size());
    }
}
