/*
 * Drives the battery statistics fragment through the app's main activity under Robolectric, using
 * one of two data sources: usage records added to the shadow UsageStatsManager, or a
 * BatteryStatsImpl built by deviceStats. In the second case FakeBatteryStatsService hands the
 * stats out once grantBatteryStats has registered it under "batterystats" and granted the
 * permission. setUp resets shared test state, moves the clock on, installs two packages and posts
 * an 80 % battery level, and tearDown joins worker threads before resetting again. start builds
 * the activity and blocks in waitForRows until loading settles, after which rows, text and table
 * read the screen. Later tests call mergeStats and the row comparator directly.
 */
package app.capacity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import app.fragment.BaseSearchFragment;
import app.prefs.AppPrefs;
import app.task.BackgroundTask;
import ccc71.bs.R;
import ccc71.bs.TestSupport;
import ccc71.bs.bs_activity;
import ccc71.bs.settings;
import ccc71.powerstats.BatteryStats;
import ccc71.powerstats.StatsConstants;
import lib3c.ui.widgets.lib3c_drop_down;
import lib3c.battery.utils.ccc71_bs_wl;

/**
 * The battery screen from the launcher's start, fed by Robolectric's usage stats or by the stand-in
 * battery-stats object that a fake "batterystats" service hands out as the framework does.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryStatsFragmentTest {
    /**
     * One hour in milliseconds; the framework fields below multiply it by 1000 because they hold
     * microseconds, so five hours is 5 * 3,600,000 * 1000 = 18,000,000,000 µs, while usage-stats
     * times stay in milliseconds.
     */
    static final long HOUR = 3600000;
    final Application app = RuntimeEnvironment.getApplication();

    /** The framework side: the battery-stats service marshals the current stats object. */
    public static class FakeBatteryStatsService extends IBatteryStats.Default {
        /**
         * Public and reassignable, so a test can swap in a later sample; each getStatistics call
         * marshals whichever object is set at that moment, which is how the snapshot test moves
         * from one sample to the next.
         */
        public BatteryStatsImpl impl;

        public byte[] getStatistics() {
            // Writes impl into a fresh Parcel and returns the parcel's raw bytes; recycling
            // happens only after marshall has returned them as a byte array.
            Parcel parcel = Parcel.obtain();
            impl.writeToParcel(parcel, 0);
            byte[] data = parcel.marshall();
            parcel.recycle();
            return data;
        }
    }

    @Before
    public void setUp() {
        // Run here and again in tearDown, so each test starts from the same reset state no matter
        // what the previous test left behind.
        TestSupport.reset();
        // Five hours, the same span that deviceStats reports as time on battery.
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        // The uids 10001 and 10002 match the Uid entries in deviceStats, so framework rows resolve
        // to the labels Maps and Music.
        install(10001, "com.example.maps", "Maps");
        install(10002, "com.example.music", "Music");
        // Eighty percent left is what the "20%" consumed assertions rest on; two tests lower it
        // later to 70 and 60.
        level(80);
    }

    /**
     * The broadcast is sticky, so a receiver registered later still gets the last level; the scale
     * of 100 makes the level a plain percentage.
     */
    void level(int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
    }

    @After
    public void tearDown() throws Exception {
        // Joining workers comes first, so no background task is still running when the state is
        // reset.
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    /**
     * Static, so other test classes can install packages too; the label is what a row shows, and
     * setPackagesForUid lets a uid be turned back into its package name.
     */
    public static void install(int uid, String pkg, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, pkg);
    }

    /**
     * One usage record for the package with the given foreground time, spanning from four hours
     * ago to one hour ago; the value is in milliseconds, so 3 * HOUR shows as 3h00m.
     */
    void addUsage(String pkg, long foreground) {
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 4 * HOUR).setLastTimeStamp(now - HOUR).setTotalTimeInForeground(foreground).build());
    }

    /** Five hours on battery, one with the screen on, 20 % used since charged; two apps. */
    public static BatteryStatsImpl deviceStats(long mapsCpu) {
        BatteryStatsImpl impl = new BatteryStatsImpl();
        // 5 h on battery but only 2 h of uptime; 2 h is the value later shown as battery_for.
        impl.batteryRealtime = 5 * HOUR * 1000;
        impl.batteryUptime = 2 * HOUR * 1000;
        // One hour with the screen on leaves four hours off, the "Phone idle|4h00m" row.
        impl.screenOnTime = HOUR * 1000;
        // 5 + 15 = 20 percentage points used since charge, which is 20 % or, against the 1000 mAh
        // capacity, 200 mAh.
        impl.dischargeScreenOnSinceCharge = 5;
        impl.dischargeScreenOffSinceCharge = 15;
        BatteryStatsImpl.Uid maps = new BatteryStatsImpl.Uid(10001);
        // mapsCpu is the only varying input; the snapshot test passes 2 h and then 3 h, and the 1
        // h difference becomes the "Maps|1h00m" row.
        maps.processStats.put("com.example.maps", new BatteryStatsImpl.Proc(mapsCpu, 0, 3));
        // The one-hour foreground timer is what maps shows in the default screen-on mode.
        maps.foregroundActivityTimer = new BatteryStatsImpl.Timer(HOUR * 1000, 4);
        // One hour of Wi-Fi, which appears as maps' "Wi-Fi|1h00m" detail row when its group is
        // expanded.
        maps.wifiRunningTime = HOUR * 1000;
        impl.uids.put(10001, maps);
        BatteryStatsImpl.Uid music = new BatteryStatsImpl.Uid(10002);
        music.processStats.put("com.example.music", new BatteryStatsImpl.Proc(HOUR, 0, 1));
        // A 30-minute wakelock, counted for music among the screen-off charges.
        music.wakelockStats.put("audio", new BatteryStatsImpl.Wakelock(new BatteryStatsImpl.Timer(HOUR / 2 * 1000, 2)));
        impl.uids.put(10002, music);
        return impl;
    }

    /**
     * Returns the service so that a test can later replace its impl and reload the stats.
     */
    public static FakeBatteryStatsService grantBatteryStats(BatteryStatsImpl impl) {
        FakeBatteryStatsService service = new FakeBatteryStatsService();
        service.impl = impl;
        ShadowServiceManager.addBinderService("batterystats", IBatteryStats.class, service);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BATTERY_STATS);
        return service;
    }

    static BatteryStatsFragment start() {
        // setup() carries the activity through create, start and resume, so the fragment in
        // layoutMain already exists and has begun loading.
        bs_activity activity = Robolectric.buildActivity(bs_activity.class).setup().get();
        BatteryStatsFragment fragment = (BatteryStatsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layoutMain);
        // Waiting here lets every caller assert on loaded rows right away.
        waitForRows(fragment);
        return fragment;
    }

    /** Waits until every background task is done and the list (or the permission view) shows. */
    static void waitForRows(BatteryStatsFragment fragment) {
        // Both an idle pool and an empty queue are needed; with only the first, a task that is
        // queued but not yet running would be missed.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundTask.poolExecutor;
        // && binds tighter than ||, so the condition reads kitkatDisabled || (table present &&
        // adapter set); the permission view has no table, so without the first operand the wait
        // would never end for it.
        TestSupport.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && (fragment.kitkatDisabled || table(fragment) != null && table(fragment).getExpandableListAdapter() != null));
    }

    static ExpandableListView table(BatteryStatsFragment fragment) {
        return fragment.contentView.findViewById(R.id.stat_table);
    }

    /** Each row's name, time and value columns, row 0 holding the titles and the total. */
    static ArrayList<String> rows(BatteryStatsFragment fragment) {
        ExpandableListView table = table(fragment);
        BatteryStatsFragment.StatsListAdapter adapter = (BatteryStatsFragment.StatsListAdapter) table.getExpandableListAdapter();
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group view wraps the row layout as its first child; columns 1, 2 and 4 are
            // name, time and value, and columns 0 and 3 are skipped.
            LinearLayout row = (LinearLayout) ((ViewGroup) adapter.getGroupContentView(i, null, table)).getChildAt(0);
            // The columns are joined by "|", e.g. "Maps|3h00m|11.99".
            rows.add(((TextView) row.getChildAt(1)).getText() + "|" + ((TextView) row.getChildAt(2)).getText() + "|" + ((TextView) row.getChildAt(4)).getText());
        }
        return rows;
    }

    static String text(BatteryStatsFragment fragment, int id) {
        return ((TextView) fragment.contentView.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutBatteryStatsUsageStatsGiveTheRows() {
        addUsage("com.example.maps", 3 * HOUR);
        addUsage("com.example.music", HOUR);

        BatteryStatsFragment fragment = start();

        // No battery-stats service is registered, so the fragment falls back to usage stats.
        assertTrue(fragment.stats.isUsage());
        // 20 % of 1000 mAh shared by foreground time, with the hour the screen was off (phone idle)
        assertEquals("[Name (2)|Time|15.99%, Maps|3h00m|11.99, Music|1h00m|3.99]", rows(fragment).toString());
        assertEquals("20%", text(fragment, R.id.battery_consumed));
        // On this path the usage-type drop-down is hidden, while on the framework path a later
        // test clicks it.
        assertEquals(View.GONE, fragment.contentView.findViewById(R.id.usage_type).getVisibility());
    }

    @Test
    public void onTheUsagePathRefreshAndTheSnapshotSeeNewUse() {
        addUsage("com.example.maps", 3 * HOUR);
        BatteryStatsFragment fragment = start();
        bs_activity activity = (bs_activity) fragment.getActivity();

        // an hour more of maps, and 10 % more used; the service hands out a new total (the shadow
        // would hand out its own object, which the aggregation adds to)
        ShadowUsageStatsManager.reset();
        addUsage("com.example.maps", 4 * HOUR);
        // Going from 100 to 70 gives the "30%" consumed asserted below.
        level(70);
        // The refresh goes through the options menu, the same path the user takes.
        activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.menu_refresh));
        waitForRows(fragment);
        assertEquals("30%", text(fragment, R.id.battery_consumed));
        assertTrue(rows(fragment).get(1), rows(fragment).get(1).startsWith("Maps|4h00m|"));

        // since the snapshot, only what came after it
        fragment.contentView.findViewById(R.id.button_reset).performClick();
        waitForRows(fragment);
        ShadowUsageStatsManager.reset();
        // Since the snapshot: 6 h − 4 h = 2 h of maps and 70 − 60 = 10 % used.
        addUsage("com.example.maps", 6 * HOUR);
        level(60);
        activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.menu_refresh));
        waitForRows(fragment);
        assertEquals(-1, fragment.sinceMode);
        assertEquals("10%", text(fragment, R.id.battery_consumed));
        assertTrue(rows(fragment).get(1), rows(fragment).get(1).startsWith("Maps|2h00m|"));
    }

    @Test
    public void withoutUsageAccessThePermissionViewShows() {
        // Usage access is refused for this app's own uid, and no battery-stats service exists, so
        // neither source is available.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);

        BatteryStatsFragment fragment = start();

        assertTrue(fragment.kitkatDisabled);
        assertNull(fragment.contentView.findViewById(R.id.stat_table));
        // In place of the table, the only text view found carries the usage-stats requirement.
        assertEquals(app.getString(R.string.text_requires_usage_stats), ((TextView) TestSupport.find(fragment.contentView, TextView.class)).getText().toString());

        // granted while away: back on the screen, the stats show
        grantBatteryStats(deviceStats(2 * HOUR));
        // restoreQuery is what returning to the screen triggers.
        fragment.restoreQuery();
        // This must come before waitForRows, which would otherwise return at once while
        // kitkatDisabled is still true.
        TestSupport.waitFor(() -> !fragment.kitkatDisabled);
        waitForRows(fragment);
        assertEquals("20%", text(fragment, R.id.battery_consumed));
    }

    @Test
    public void withBatteryStatsTheFrameworkStatsAreScaledToTheUsedCapacity() {
        grantBatteryStats(deviceStats(2 * HOUR));
        // Type 2 together with prefer_ma gives mAh values in the framework mode that includes
        // idle.
        AppPrefs.setIntPref("ui.stats.type", 2);
        AppPrefs.saveEditor(AppPrefs.getPrefs().edit().putBoolean("prefer_ma", true));

        BatteryStatsFragment fragment = start();

        assertFalse(fragment.stats.isUsage());
        // 20 % of 1000 mAh is 200 mAh.
        assertEquals("200mAh", text(fragment, R.id.battery_consumed));
        // raw charges: idle 4 h × 0.1 mA, maps 2 h CPU × 0.1 + 1 h Wi-Fi × 0.01, music 1 h CPU + 30 min wakelock × 0.1
        assertEquals("[Name (3)|Time|200mAh, Phone idle|4h00m|105, Maps|3h00m|55, Music|1h00m|39]", rows(fragment).toString());
        assertEquals("1h00m", text(fragment, R.id.screen_on_for));
        // The 2h00m here matches batteryUptime, not the five-hour batteryRealtime.
        assertEquals("2h00m", text(fragment, R.id.battery_for));
    }

    @Test
    public void aSnapshotIsSavedReadBackAndShowsTheDifferencesUntilDropped() throws Exception {
        // A third app, uid 10003, added only to this sample.
        install(10003, "com.example.camera", "Camera");
        BatteryStatsImpl.Uid camera = new BatteryStatsImpl.Uid(10003);
        camera.processStats.put("com.example.camera", new BatteryStatsImpl.Proc(HOUR / 2, 0, 1));
        BatteryStatsImpl first = deviceStats(2 * HOUR);
        first.uids.put(10003, camera);
        FakeBatteryStatsService service = grantBatteryStats(first);
        AppPrefs.setIntPref("ui.stats.type", 2);
        BatteryStatsFragment fragment = start();

        // The reset button takes a snapshot of the current stats.
        fragment.contentView.findViewById(R.id.button_reset).performClick();
        waitForRows(fragment);

        // The snapshot lands in stats.refs in the app's data directory; reading it back with a
        // fresh BatteryStats checks what was written.
        File refs = new File(app.getApplicationInfo().dataDir, "stats.refs");
        BatteryStats saved = new BatteryStats(app, refs.getPath(), -1L);
        assertTrue(saved.load());
        assertFalse(saved.isUsage());
        // The saved realtime is the 5 h, in microseconds, from deviceStats.
        assertEquals(5 * HOUR * 1000, saved.getBatteryRealtime(0, 2));
        assertEquals(-1, fragment.sinceMode);
        // The fragment keeps -1 while the preference stores 2 for a framework snapshot; the usage
        // test below stores 1.
        assertEquals(2, AppPrefs.getInt2("ui.stats.since", 0));

        // an hour later with the screen off, maps used one more hour of CPU
        BatteryStatsImpl later = deviceStats(3 * HOUR);
        later.batteryRealtime += HOUR * 1000;
        later.dischargeScreenOffSinceCharge += 5;
        // camera, sorted past the snapshot's app rows (below idle), used 15 more minutes
        camera.processStats.put("com.example.camera", new BatteryStatsImpl.Proc(HOUR / 2 + HOUR / 4, 0, 1));
        later.uids.put(10003, camera);
        service.impl = later;
        // reloadStats(true) refetches from the service, which now hands out later.
        fragment.reloadStats(true);
        waitForRows(fragment);
        ArrayList<String> rows = rows(fragment);
        // The title row plus maps, idle and camera; music is unchanged and does not appear.
        assertEquals(4, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith("Maps|1h00m|"));
        assertTrue(rows.get(2), rows.get(2).startsWith("Phone idle|1h00m|"));
        assertTrue(rows.get(3), rows.get(3).startsWith("Camera|15m|"));

        // A second press with a snapshot in place drops it: the file is deleted, refStats is
        // cleared and sinceMode returns to 0.
        fragment.contentView.findViewById(R.id.button_reset).performClick();
        waitForRows(fragment);
        assertFalse(refs.exists());
        assertNull(fragment.refStats);
        assertEquals(0, fragment.sinceMode);
    }

    @Test
    public void aUsageSnapshotIsSavedInTheUsageFormat() throws Exception {
        addUsage("com.example.maps", 3 * HOUR);
        BatteryStatsFragment fragment = start();

        fragment.contentView.findViewById(R.id.button_reset).performClick();
        waitForRows(fragment);

        // With no battery-stats service the snapshot is in usage form, holding the same time
        // window and each package's foreground time.
        BatteryStats saved = new BatteryStats(app, new File(app.getApplicationInfo().dataDir, "stats.refs").getPath(), -1L);
        assertTrue(saved.load());
        assertTrue(saved.isUsage());
        assertEquals(fragment.refStats.startTime, saved.startTime);
        assertEquals(fragment.refStats.endTime, saved.endTime);
        assertEquals(3 * HOUR, saved.usageMap.get("com.example.maps").getTotalTimeInForeground());
        assertEquals(1, AppPrefs.getInt2("ui.stats.since", 0));
    }

    @Test
    public void theDropDownsChooseThePeriodAndTheUsageTypeAndAreKept() {
        grantBatteryStats(deviceStats(2 * HOUR));
        BatteryStatsFragment fragment = start();
        // screen on (the default): foreground time and device use
        assertEquals("[Name (1)|Time|0.26%, Maps|1h00m|0.26]", rows(fragment).toString());

        lib3c_drop_down usage = fragment.contentView.findViewById(R.id.usage_type);
        // Picking position 0 stores type 0 in the preference while usageMode becomes 1; the two
        // use different numbering.
        usage.onItemClick(null, null, 0, 0);
        waitForRows(fragment);
        // screen off: CPU and wakelocks, and the idle phone
        assertEquals(1, fragment.usageMode);
        assertEquals(0, AppPrefs.getInt2("ui.stats.type", 1));
        assertEquals("[Name (3)|Time|19.73%, Phone idle|4h00m|10.52, Maps|2h00m|5.26, Music|1h00m|3.94]", rows(fragment).toString());

        lib3c_drop_down since = fragment.contentView.findViewById(R.id.stat_type);
        // Position 1 of the period drop-down is "since unplugged", stored as 1 and shown as
        // sinceMode DEFAULT_FLAGS.
        since.onItemClick(null, null, 1, 0);
        waitForRows(fragment);
        assertEquals(StatsConstants.DEFAULT_FLAGS, fragment.sinceMode);
        assertEquals(1, AppPrefs.getInt2("ui.stats.since", 0));
        // nothing used since unplugged in this sample
        assertEquals("0%", text(fragment, R.id.battery_consumed));
    }

    @Test
    public void theHeaderTogglesMilliampsAndItsDetailRowsAndOpensTheScreenDetails() {
        BatteryStatsImpl impl = deviceStats(2 * HOUR);
        // One hour at brightness index 1, which the details dialog shows on its low-brightness
        // row.
        impl.screenBrightnessTimes[1] = HOUR * 1000;
        grantBatteryStats(impl);
        BatteryStatsFragment fragment = start();
        assertEquals("20%", text(fragment, R.id.battery_consumed));

        // Tapping the battery header flips prefer_ma, and 20 % turns into 200mAh.
        fragment.contentView.findViewById(R.id.battery_pt).performClick();
        waitForRows(fragment);
        assertTrue(AppPrefs.getPrefs().getBoolean("prefer_ma", false));
        assertEquals("200mAh", text(fragment, R.id.battery_consumed));

        // Tapping the first stat row hides the detail rows and saves uiStatsDetails as false; the
        // arrow shows them again.
        fragment.contentView.findViewById(R.id.stat_row_1).performClick();
        assertEquals(View.GONE, fragment.contentView.findViewById(R.id.stat_row_3).getVisibility());
        assertFalse(AppPrefs.getPrefs().getBoolean("uiStatsDetails", true));
        fragment.contentView.findViewById(R.id.up_down_arrow1).performClick();
        assertEquals(View.VISIBLE, fragment.contentView.findViewById(R.id.stat_row_3).getVisibility());

        fragment.contentView.findViewById(R.id.stat_row_3).performClick();
        // StatsDetailsDialog is the dialog that stat_row_3 opens.
        StatsDetailsDialog dialog = (StatsDetailsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TableLayout table = TestSupport.find(dialog.getWindow().getDecorView(), TableLayout.class);
        // Row 0 holds the titles, so row 1 is the first brightness level.
        TableRow low = (TableRow) table.getChildAt(1);
        assertEquals(app.getString(R.string.screen_stat_low), ((TextView) low.getChildAt(0)).getText().toString());
        assertEquals("1h00m", ((TextView) low.getChildAt(1)).getText().toString());
    }

    @Test
    public void theAppFilterAndUnknownNamesDecideTheRows() {
        BatteryStatsImpl impl = deviceStats(2 * HOUR);
        // Uid 1234 has no installed package, so no label can be found for it.
        BatteryStatsImpl.Uid daemon = new BatteryStatsImpl.Uid(1234);
        daemon.processStats.put("/system/bin/daemon", new BatteryStatsImpl.Proc(HOUR, 0, 1));
        daemon.foregroundActivityTimer = new BatteryStatsImpl.Timer(HOUR * 1000, 1);
        impl.uids.put(1234, daemon);
        grantBatteryStats(impl);
        // The System filter drops user apps, so maps and music are left out.
        AppPrefs.setIntPref("appFilter", BaseSearchFragment.AppFilter.System.ordinal());
        BatteryStatsFragment fragment = start();

        // user apps are filtered out; a uid without a package is named after the uid
        ArrayList<String> rows = rows(fragment);
        // The title row plus the daemon's uid, named by the uid_name_android_os string and
        // carrying its 1 h of foreground time.
        assertEquals(2, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith(app.getString(R.string.uid_name_android_os) + "|1h00m|"));
    }

    @Test
    public void theMenuOffersWhatResolvesRefreshesAndSaysWhenNothingStarts() {
        BatteryStatsFragment fragment = start();
        bs_activity activity = (bs_activity) fragment.getActivity();
        // The stats and test items appear only when their settings activities resolve.
        assertNull(optionsMenu(activity).findItem(R.id.menu_stats));
        assertNull(optionsMenu(activity).findItem(R.id.menu_test));
        resolve("com.android.settings.battery_history.BatteryHistory");
        resolve("com.android.settings.Settings$TestingSettingsActivity");
        // A new menu is built after the resolves, because optionsMenu fills a fresh one each time.
        Menu menu = optionsMenu(activity);
        assertNotNull(menu.findItem(R.id.menu_stats));
        assertNotNull(menu.findItem(R.id.menu_test));
        assertNull(menu.findItem(R.id.menu_usage));

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        // The progress indicator is visible right after the request, before the background load
        // finishes.
        assertEquals(View.VISIBLE, fragment.contentView.findViewById(R.id.progress_indicator).getVisibility());
        waitForRows(fragment);

        // With checkActivities on, starting an activity that nothing resolves fails, so the usage
        // item ends in the text_no_usage alert.
        shadowOf(app).checkActivities(true);
        // A RoboMenuItem is used because the usage item is not in the menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_usage));
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hasText(failure.getWindow().getDecorView(), app.getString(R.string.text_no_usage)));
    }

    void resolve(String activity) {
        // The intent matches the one the menu checks: a VIEW action aimed at a component of
        // com.android.settings.
        Intent intent = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName("com.android.settings", activity));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = activity;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static boolean hasText(View view, String text) {
        // Searches depth first and returns on the first TextView whose text is exactly equal.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static Menu optionsMenu(bs_activity activity) {
        // A fresh MenuBuilder on each call, filled by the activity's own onCreatePanelMenu, so the
        // items reflect the current resolve state.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    static ccc71_bs_wl row(int uid, String name, long lastTime, long duration, double primary, double secondary) {
        // The last two constructor arguments are left at 0; only the primary and secondary values
        // are set afterwards.
        ccc71_bs_wl row = new ccc71_bs_wl(uid, name, duration, lastTime, 0, 0);
        row.setPrimaryValue(primary);
        row.setSecondaryValue(secondary);
        return row;
    }

    @Test
    public void mergeKeysFrameworkRowsByPackageAndUsageRowsByName() {
        // Two packages share uid 3000 and neither is installed, so no label exists for that uid.
        shadowOf(app.getPackageManager()).setPackagesForUid(3000, "a.shared", "b.shared");
        grantBatteryStats(deviceStats(HOUR));
        BatteryStatsFragment fragment = start();
        ArrayList<ccc71_bs_wl> groups = new ArrayList<>();
        ArrayList<ccc71_bs_wl> rows = new ArrayList<>();
        // Both maps rows carry uid 10001 and merge into one group named after the package, with 1
        // + 2 + 3 + 4 = 10 in all.
        rows.add(row(10001, "com.example.maps:remote", 0, 0, 1, 2));
        rows.add(row(10001, "com.example.maps", 0, 0, 3, 4));
        // The name is cut at '/', so "com.shared/service" becomes "com.shared".
        rows.add(row(3000, "com.shared/service", 0, 0, 5, 0));

        fragment.mergeStats(groups, rows);

        // one uid is one app; a uid of several unlabelled packages keeps the row's name up to '/'
        assertEquals(2, groups.size());
        assertEquals("com.example.maps", groups.get(0).getName());
        assertEquals(10, groups.get(0).getPrimaryValue() + groups.get(0).getSecondaryValue(), 0);
        assertEquals("com.shared", groups.get(1).getName());

        // usage rows have their own ids: the same package is one row
        fragment.stats = new BatteryStats(app, "unused", -1L);
        fragment.stats.usageMap = new HashMap<>();
        groups.clear();
        rows.clear();
        rows.add(row(-1000, "com.example.maps", 0, 0, 1, 0));
        // Different ids but the same package name, so the two rows become one group.
        rows.add(row(-1001, "com.example.maps", 0, 0, 1, 0));
        fragment.mergeStats(groups, rows);
        assertEquals(1, groups.size());
    }

    @Test
    public void rowsSortByTheChosenValueThenByTime() {
        ccc71_bs_wl onScreen = row(1, "on", 5, 0, 10, 0);
        ccc71_bs_wl longer = row(2, "longer", 9, 0, 10, 0);
        ccc71_bs_wl offScreen = row(3, "off", 0, 9, 0, 20);
        ArrayList<ccc71_bs_wl> rows = new ArrayList<>(Arrays.asList(onScreen, offScreen, longer));

        // Second argument 2: on and longer tie at a primary value of 10, and the time argument 9
        // puts longer ahead of the 5 of on.
        rows.sort(new ccc71_bs_wl.SortComparator(1, 2));
        assertEquals("[longer, on, off]", names(rows));
        // Second argument 1 puts off first, the only row with a secondary value (20).
        rows.sort(new ccc71_bs_wl.SortComparator(1, 1));
        assertEquals("off", rows.get(0).getName());
        // Second argument 3 gives off, then longer, then on.
        rows.sort(new ccc71_bs_wl.SortComparator(1, 3));
        assertEquals("[off, longer, on]", names(rows));

        // durations in µs: 3 h apart is more than an int holds, still the longer one first
        ccc71_bs_wl shortRow = row(4, "short", 0, 0, 0, 5);
        // 3 h in µs is 10,800,000,000, well past the int limit of 2,147,483,647.
        ccc71_bs_wl longRow = row(5, "long", 0, 3 * HOUR * 1000, 0, 5);
        rows = new ArrayList<>(Arrays.asList(shortRow, longRow));
        rows.sort(new ccc71_bs_wl.SortComparator(1, 1));
        assertEquals("[long, short]", names(rows));
        // compareTo must agree with the comparator's order.
        assertTrue(longRow.compareTo(shortRow) < 0);
    }

    static String names(ArrayList<ccc71_bs_wl> rows) {
        ArrayList<String> names = new ArrayList<>();
        for (ccc71_bs_wl row : rows) names.add(row.getName());
        return names.toString();
    }

    @Test
    public void tappingARowOpensItsDetailsOrOffersTheAppManager() {
        grantBatteryStats(deviceStats(2 * HOUR));
        BatteryStatsFragment fragment = start();
        ExpandableListView table = table(fragment);
        BatteryStatsFragment.StatsListAdapter adapter = (BatteryStatsFragment.StatsListAdapter) table.getExpandableListAdapter();

        // screen on: the Wi-Fi detail of maps
        table.performItemClick(adapter.getGroupView(1, false, null, table), 1, 1);
        assertTrue(table.isGroupExpanded(1));
        LinearLayout child = (LinearLayout) ((ViewGroup) adapter.getChildContentView(1, 0, null, table)).getChildAt(0);
        // The first child of maps is its Wi-Fi detail of 1 h.
        assertEquals("Wi-Fi|1h00m", ((TextView) child.getChildAt(0)).getText() + "|" + ((TextView) child.getChildAt(1)).getText());

        // the titles row has no details: the app manager is not installed here
        table.performItemClick(adapter.getGroupView(0, false, null, table), 0, 0);
        assertTrue(hasText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), app.getString(R.string.text_coming_soon)));
    }

    @Test
    public void aRecycledDetailRowInMode3ShowsOnlyItsOwnBar() {
        grantBatteryStats(deviceStats(2 * HOUR));
        // Type 2 puts the idle row first, so maps becomes group 2.
        AppPrefs.setIntPref("ui.stats.type", 2);
        BatteryStatsFragment fragment = start();
        ExpandableListView table = table(fragment);
        BatteryStatsFragment.StatsListAdapter adapter = (BatteryStatsFragment.StatsListAdapter) table.getExpandableListAdapter();

        // maps: its CPU detail is active (secondary bar), its Wi-Fi detail is not (primary bar)
        View v = adapter.getChildContentView(2, 0, null, table);
        // The bar is the row's second child; passing v back as the recycled view below reuses this
        // very bar.
        ProgressBar bar = (ProgressBar) ((ViewGroup) v).getChildAt(1);
        assertTrue(bar.getSecondaryProgress() > 0);
        // Rebinding to the Wi-Fi detail must clear the secondary progress left by the CPU detail.
        adapter.getChildContentView(2, 1, v, table);
        assertTrue(bar.getProgress() > 0);
        assertEquals(0, bar.getSecondaryProgress());
    }

    @Test
    public void theCapacityComesFromTheDeviceTableBeforeThePowerProfile() {
        // This model is in the device table, so its 6500 mAh is taken from there.
        ShadowBuild.setModel("Xoom");
        settings.loadCapacity(app);
        assertEquals(6500, BatteryDatabase.capacityMah);

        // This model is not in the table, and the 1000 mAh comes from the power profile; that is
        // the capacity the percentage-to-mAh tests rely on.
        ShadowBuild.setModel("robolectric");
        settings.loadCapacity(app);
        assertEquals(1000, BatteryDatabase.capacityMah);
    }
}
