/*
 * Robolectric tests for the notification shortcut: choosing it on the settings screen, the
 * foreground service lib3c_shortcut_service that shows it, the receiver that restarts the service
 * after boot or an update, and the launcher's create-shortcut activity. The shortcut id is stored
 * through AppPrefs and read by both the service and the receiver; -1 means no shortcut. reset()
 * waits for the start worker, resets state, clears the service's static notificationId and the
 * purchase inventory, then reloads purchases through settingsTest. runService() builds and starts
 * the service and returns its foreground notification once it has been posted.
 */
package lib3c.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.widget.ExpandableListView;

import app.model.ResourceIds;
import app.navbar.NavBarAdapter;
import app.prefs.AppPrefs;
import ccc71.billing.InAppPurchases;
import ccc71.bs.TestSupport;
import ccc71.bs.settings;
import ccc71.bs.settingsTest;
import ccc71.ui.HueDrawables;
import lib3c.ui.lib3c_shortcuts;
import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;
import lib3c.ui.shortcuts.lib3c_shortcut_create;
import lib3c.ui.widgets.lib3c_drop_down;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ShortcutNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        // The application's start worker reads the shortcut pref too: let it finish first.
        TestSupport.joinWorkers();
        TestSupport.reset();
        // notificationId is static, so it is set back to -1 here and a value from an earlier
        // test's service run does not carry over.
        lib3c_shortcut_service.notificationId = -1;
        // The inventory is emptied and marked not loaded, so loadPurchases starts from nothing and
        // every test sees the same purchase state.
        InAppPurchases.inventoryLoaded = false;
        InAppPurchases.ownedProducts.clear();
        settingsTest.loadPurchases();
    }

    private Notification runService() {
        ServiceController<lib3c_shortcut_service> service = Robolectric.buildService(lib3c_shortcut_service.class).create().startCommand(0, 1);
        // The foreground notification may be posted after startCommand returns, so the test polls
        // for it instead of reading it once.
        TestSupport.waitFor(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    @Test
    public void pickedShortcutGivesOngoingNotification() {
        lib3c_base_notification_fragment screen = settingsTest.open(lib3c_base_notification_fragment.class);
        Preference shortcut = screen.findPreference(app.getString(ResourceIds.PREFSKEY_NOTIFICATION_SHORTCUT));
        // unpaid: the click asks for the purchase and opens no picker
        shortcut.getOnPreferenceClickListener().onPreferenceClick(shortcut);
        assertNull(shadowOf(screen.getActivity()).getNextStartedActivity());

        // The picker's answer is delivered directly through onActivityResult with request code 10
        // and the chosen id. The title changes to the remove text only after the choice is saved,
        // hence the wait.
        screen.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("ccc71.shortcut.ID", lib3c_shortcuts.SHORTCUT_SETTINGS));
        TestSupport.waitFor(() -> app.getString(ResourceIds.prefs_shortcut_notif_remove).contentEquals(shortcut.getTitle()));
        assertEquals(lib3c_shortcuts.SHORTCUT_SETTINGS, AppPrefs.getNotificationShortcut(app));
        assertEquals(lib3c_shortcut_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Notification n = runService();
        assertEquals("general", n.getChannelId());
        // The ongoing flag keeps the notification from being swiped away. Its content intent opens
        // the settings activity and is immutable.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(settings.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(n.contentIntent.isImmutable());

        // remove
        shortcut.getOnPreferenceClickListener().onPreferenceClick(shortcut);
        // With a shortcut set, a second click removes it: the preference goes back to -1 and the
        // title back to the add text.
        TestSupport.waitFor(() -> AppPrefs.getNotificationShortcut(app) == -1);
        assertEquals(app.getString(ResourceIds.prefs_shortcut_notif), shortcut.getTitle().toString());
    }

    @Test
    public void hiddenOptionUsesMinimumChannelAndNoShortcutStops() {
        AppPrefs.setNotificationShortcut(app, lib3c_shortcuts.SHORTCUT_SETTINGS);
        // With the hidden preference on, the service posts on the "hidden" channel, created with
        // minimum importance.
        AppPrefs.getPrefs().edit().putBoolean(app.getString(ResourceIds.PREFSKEY_NOTIF_HIDDEN), true).apply();
        assertEquals("hidden", runService().getChannelId());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_MIN, nm.getNotificationChannel("hidden").getImportance());

        AppPrefs.setNotificationShortcut(app, -1);
        // With no shortcut left, a new start command (start id 2) makes the service stop itself.
        ServiceController<lib3c_shortcut_service> service = Robolectric.buildService(lib3c_shortcut_service.class).create().startCommand(0, 2);
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void receiverRestartsServiceAfterBootOrDisablesItself() {
        ComponentName receiver = new ComponentName(app, lib3c_shortcut_receiver.class);
        AppPrefs.setNotificationShortcut(app, lib3c_shortcuts.SHORTCUT_SETTINGS);
        // After boot, a saved shortcut makes the receiver start the service again.
        new lib3c_shortcut_receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(lib3c_shortcut_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        AppPrefs.setNotificationShortcut(app, -1);
        // With no shortcut, a package update starts nothing and disables the receiver component,
        // so it no longer gets these broadcasts.
        new lib3c_shortcut_receiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void createShortcutAnswersTheLauncher() {
        lib3c_shortcut_create activity = Robolectric.buildActivity(lib3c_shortcut_create.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // The list and its adapter may be filled after setup returns, so the test waits for both.
        TestSupport.waitFor(() -> activity.shortcutList != null && activity.shortcutList.getExpandableListAdapter() != null);
        ExpandableListView list = activity.shortcutList;
        NavBarAdapter adapter = (NavBarAdapter) list.getExpandableListAdapter();
        int settingsGroup = -1;
        // The groups are scanned for the settings shortcut and null groups are skipped. If none
        // matches, the index stays -1 and the assert below fails.
        for (int i = 0; i < adapter.groups.length; i++) {
            if (adapter.groups[i] != null && adapter.groups[i].id == lib3c_shortcuts.SHORTCUT_SETTINGS) settingsGroup = i;
        }
        assertNotEquals(-1, settingsGroup);
        // hue icons picked, with a cached hue icon that has no bitmap: the plain icon is used
        HueDrawables.cache.put(adapter.groups[settingsGroup].icon, new BitmapDrawable(app.getResources(), (Bitmap) null));
        // The drop-down is found in the view tree and its item click is called directly, with
        // position and id 4.
        TestSupport.find(activity.getWindow().getDecorView(), lib3c_drop_down.class).onItemClick(null, null, 4, 4);

        activity.onGroupClick(list, null, settingsGroup, 0);
        // The cache entry added above is removed so it does not leak into other tests.
        HueDrawables.cache.clear();

        // The result answers the launcher: OK, the shortcut id, a name, and a launch intent for
        // the settings activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(lib3c_shortcuts.SHORTCUT_SETTINGS, result.getIntExtra("ccc71.shortcut.ID", -1));
        assertNotNull(result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(settings.class.getName(), launch.getComponent().getClassName());
    }
}
