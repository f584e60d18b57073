/*
 * Robolectric tests that start the battery-stats launcher activity and check its stats fragment,
 * action bar, drawer, options menu, installed-target entries, dark theme and the navigation-bar
 * context actions. start() builds the activity through setup and then runs the main looper until
 * the drawer list has an adapter, because the adapter is not there straight after setup.
 * optionsMenu and drawerAdapter read the menu and the adapter back for the assertions. After each
 * test, tearDown first waits for the worker threads and background tasks and only then clears the
 * static state, so that late posts land before the reset.
 */
package ccc71.bs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

import app.capacity.BatteryStatsFragment;
import app.navbar.NavBarAdapter;
import app.prefs.AppPrefs;
import ccc71.ui.ShortcutInfo2;
import ccc71.ui.UiUtils;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.lib3c_shortcuts;
import lib3c.ui.widgets.lib3c_drawer_layout;

@RunWith(RobolectricTestRunner.class)
public class bs_activityTest {
    @After
    public void tearDown() throws Exception {
        // Joining comes before the reset: a task that finished after reset() could post into, or
        // refill, state that the next test expects empty.
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    /**
     * Returns only once the drawer's ExpandableListView has an adapter; waitFor fails the test if
     * that takes more than ten seconds.
     */
    public static bs_activity start() {
        bs_activity activity = Robolectric.buildActivity(bs_activity.class).setup().get();
        ExpandableListView drawer = activity.findViewById(R.id.left_drawer);
        TestSupport.waitFor(() -> drawer.getExpandableListAdapter() != null);
        return activity;
    }

    public static Menu optionsMenu(bs_activity activity) {
        // A detached MenuBuilder filled through onCreatePanelMenu with the options-panel id, so
        // that items can be found and handed to onOptionsItemSelected directly.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    public static NavBarAdapter drawerAdapter(bs_activity activity) {
        ExpandableListView drawer = activity.findViewById(R.id.left_drawer);
        // Yields null if called before start() has waited for the adapter, and fails with a
        // ClassCastException if the drawer holds another adapter type.
        return (NavBarAdapter) drawer.getExpandableListAdapter();
    }

    @Test
    public void startShowsTheStatsInLayoutMainInsideTheDrawerWithTheMenus() {
        bs_activity activity = start();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layoutMain) instanceof BatteryStatsFragment);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof lib3c_drawer_layout);
        assertNotNull(activity.drawerToggle);
        // The started activity must have registered itself in the shared running-activities list.
        assertTrue(lib3c_activity_control.instance.runningActivities.contains(activity));

        Menu menu = optionsMenu(activity);
        assertNotNull(menu.findItem(R.id.menu_help));
        assertNotNull(menu.findItem(R.id.menu_refresh));
        assertNotNull(menu.findItem(R.id.menu_filter_app));
    }

    @Test
    public void helpOpensTheHelpUrl() {
        bs_activity activity = start();

        activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.menu_help));

        // Help is started through the application, so the application's queue of started
        // activities is read rather than the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getHelpUrl(), intent.getDataString());
    }

    @Test
    public void drawerListsOnlyInstalledTargets() {
        // Installs a package with both a PackageInfo and its activity component, so that the
        // drawer treats the external CPU target as installed; the SB target is never installed, so
        // its entry must be missing.
        PackageInfo cpu = new PackageInfo();
        cpu.packageName = "ccc71.st.cpu";
        cpu.applicationInfo = new ApplicationInfo();
        cpu.applicationInfo.packageName = "ccc71.st.cpu";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(cpu);
        pm.addActivityIfNotPresent(new ComponentName("ccc71.st.cpu", "lib3c.app.cpu_manager.activities.cpu_tabs"));

        bs_activity activity = start();
        NavBarAdapter adapter = drawerAdapter(activity);

        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Ids are collected in adapter order, so an index in ids is also the group position
            // used for the click further down.
            ids.add(((ShortcutInfo2) adapter.getGroup(i)).id);
        }
        assertTrue(ids.contains(lib3c_shortcuts.SHORTCUT_MAIN));
        assertTrue(ids.contains(lib3c_shortcuts.SHORTCUT_EXTERNAL_CPU));
        assertFalse(ids.contains(lib3c_shortcuts.SHORTCUT_EXTERNAL_SB));

        // a tap on the entry opens it
        ExpandableListView list = activity.findViewById(R.id.left_drawer);
        int position = ids.indexOf(lib3c_shortcuts.SHORTCUT_EXTERNAL_CPU);
        // The group index serves as both the position and the id of the simulated tap, and the tap
        // must start that package's activity.
        list.performItemClick(list.getChildAt(position), position, position);
        assertEquals("lib3c.app.cpu_manager.activities.cpu_tabs", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDarkThemeGivesTheDarkStyles() {
        // Stores the dark choice under the light-theme key and then drops the cached flag, so that
        // the next read uses the stored value instead of the cached one.
        AppPrefs.getPrefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.PREFSKEY_LIGHT_THEME), false).commit();
        AppPrefs.lightTheme = null;

        bs_activity activity = start();

        // The theme attribute must resolve to the dark shadow drawable, and the drawer background
        // must be black.
        assertEquals(R.drawable.drop_shadow_dark, UiUtils.resolveThemeAttr(activity, R.attr.toolbarShadow));
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.left_drawer).getBackground()).getColor());
    }

    @Test
    public void removingTheNavigationBarAsksFirst() {
        bs_activity activity = start();

        // A RoboMenuItem carrying only the id is enough for the context handler; it shows a
        // confirmation, and the drawer stays until that is answered.
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_hide_all_item));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(activity.findViewById(R.id.left_drawer));

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is already true, so the loop body never runs and waitFor only idles the
        // main looper once, running the removal that the positive button posted.
        TestSupport.waitFor(() -> true);

        assertNull(activity.findViewById(R.id.left_drawer));
        assertNull(activity.drawerToggle);
        assertEquals("_*", AppPrefs.getString2("PREFS.NAV.BAR.HIDDEN.ITEMS", null));
    }

    @Test
    public void showAllClearsTheHiddenItems() {
        bs_activity activity = start();
        // Set after start, so only the show-all action can remove it; getString2 then returns its
        // null default because the key is gone.
        AppPrefs.setStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", "-3");

        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_show_all_items));

        assertNull(AppPrefs.getString2("PREFS.NAV.BAR.HIDDEN.ITEMS", null));
    }
}
