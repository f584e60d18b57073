/*
 * Hosts the battery statistics screen in a vertical layout built in code and offers menu items
 * that open system settings screens. onCreate adds a BatteryStatsFragment on first launch and
 * otherwise finds the restored one. onPause and onResume then use currentFragment to clear search
 * focus and restore the query. Menu items whose target settings activity does not resolve on the
 * device are removed. Selecting a remaining item launches its activity and shows a ConfirmDialog
 * when the launch fails.
 */
package ccc71.bs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.capacity.BatteryStatsFragment;
import app.dialog.ConfirmDialog;
import app.fragment.BaseSearchFragment;
import app.model.Confirmation;
import app.report.CommonUtils;
import app.ui.BaseActivity;
import ccc71.util.Strings;

import java.util.List;

public class bs_activity extends BaseActivity {
    /**
     * Set by showFragment or by the lookup after recreation; it may hold a fragment that is not a
     * BaseSearchFragment, hence the instanceof checks.
     */
    public Fragment currentFragment;

    public void showFragment(Class<? extends BaseSearchFragment> cls, Bundle bundle) {
        currentFragment = Fragment.instantiate(this, cls.getName(), bundle);
        // commitAllowingStateLoss lets the add go through even after the activity state was saved;
        // the add is then missing from that saved state.
        getSupportFragmentManager().beginTransaction().add(R.id.layoutMain, currentFragment).commitAllowingStateLoss();
    }

    @Override
    public String getHelpUrl() {
        // The help page depends on whether BATTERY_STATS is granted.
        if (getApplicationContext().checkCallingOrSelfPermission("android.permission.BATTERY_STATS") == PackageManager.PERMISSION_GRANTED)
            return "https://help.example/android/?q=node/573";
        return "https://help.example/android/?q=node/2753";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layoutMain = new LinearLayout(this);
        // The id lets the fragment transaction target this layout and lets findFragmentById find
        // the fragment after recreation.
        layoutMain.setId(R.id.layoutMain);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        setContentView(layoutMain);
        // After recreation the fragment manager restores the fragment itself, so adding one again
        // would show two.
        if (savedInstanceState == null)
            showFragment(BatteryStatsFragment.class, null);
        else
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.layoutMain);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // With 5 or more items already present after super, inflation is skipped and the menu is
        // shown as is.
        if (menu.size() > 4) {
            Log.w("acme.app.bs", Strings.builder("Not showing tab menu while already ").append(menu.size()).append(" items exists.").toString());
            return true;
        }
        getMenuInflater().inflate(R.menu.bmw_menu, menu);
        PackageManager pm = getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.battery_history.BatteryHistory"));
        // The stats item is kept only when the BatteryHistory component in the settings package
        // resolves.
        if (!CommonUtils.hasActivityFor(pm, intent)) {
            menu.removeItem(R.id.menu_stats);
        }
        // noTestingActivity is true only when neither testing component resolves; the test item is
        // then removed.
        boolean noTestingActivity = false;
        Intent intent2 = new Intent("android.intent.action.VIEW");
        intent2.setComponent(new ComponentName("com.android.settings", "com.android.settings.TestingSettings"));
        if (!CommonUtils.hasActivityFor(pm, intent2)) {
            intent2.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$TestingSettingsActivity"));
            noTestingActivity = !CommonUtils.hasActivityFor(pm, intent2);
        }
        if (noTestingActivity) {
            menu.removeItem(R.id.menu_test);
        }
        // The usage item is kept only when some activity handles POWER_USAGE_SUMMARY.
        if (!CommonUtils.hasActivityFor(pm, new Intent("android.intent.action.POWER_USAGE_SUMMARY"))) {
            menu.removeItem(R.id.menu_usage);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_stats) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.battery_history.BatteryHistory"));
                // NEW_TASK opens the settings screen in its own task rather than on top of this
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception err) {
                Log.e("acme.app.bs", "Cannot start battery activity:" + err);
                new ConfirmDialog(this, R.string.text_no_stats, null, false, false);
            }
        } else if (itemId == R.id.menu_refresh) {
            List<Fragment> list = getSupportFragmentManager().getFragments();
            // Only the first fragment in the manager's list is refreshed, and only when it is a
            // BatteryStatsFragment.
            if (list.size() > 0) {
                Fragment firstFragment = list.get(0);
                if (firstFragment instanceof BatteryStatsFragment) {
                    ((BatteryStatsFragment) firstFragment).reloadStats(true);
                }
            }
        } else if (itemId == R.id.menu_usage) {
            try {
                Intent intent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception err) {
                new ConfirmDialog(this, R.string.text_no_usage, null, false, false);
            }
        } else if (itemId == R.id.menu_test) {
            // The user confirms a warning first, then the two testing components are tried in the
            // same order as in onCreateOptionsMenu, with a dialog shown when both fail to start.
            new ConfirmDialog(this, Confirmation.WARNING_TEST_FEATURE, getString(R.string.warning_phone_test_screen), confirmed -> {
                if (confirmed) {
                    try {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setComponent(new ComponentName("com.android.settings", "com.android.settings.TestingSettings"));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception err) {
                        Log.e("acme.app.bs", "Cannot start testing activity:" + err);
                        try {
                            Intent i2 = new Intent("android.intent.action.VIEW");
                            i2.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$TestingSettingsActivity"));
                            i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i2);
                        } catch (Exception err2) {
                            Log.e("acme.app.bs", "Cannot start testing activity:" + err2);
                            new ConfirmDialog(this, R.string.text_no_tests, null, false, false);
                        }
                    }
                }
            }, true, true, false);
        }
        // Every branch falls through here, so the return value is always super's, even for items
        // handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Search focus is cleared on pause and the query restored on resume, both only for
        // BaseSearchFragment instances.
        if (currentFragment instanceof BaseSearchFragment)
            ((BaseSearchFragment) currentFragment).clearSearchFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentFragment instanceof BaseSearchFragment)
            ((BaseSearchFragment)currentFragment).restoreQuery();
    }
}
