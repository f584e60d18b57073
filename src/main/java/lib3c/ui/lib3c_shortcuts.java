/*
 * Describes the launcher shortcuts this app offers. getAllShortcuts builds a fixed table: seven
 * entries name a package/class string, and three name one of this app's activity classes together
 * with icon and label resources. Shortcut numbers come from the constants above.
 * getShortcutForMain returns SHORTCUT_MAIN and the other getShortcutFor methods return
 * REQUIRES_NOTHING. Every shortcut reports its requirement as met, and the two result-based hooks
 * return null and false.
 */
package lib3c.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ccc71.bs.R;
import ccc71.bs.bs_activity;
import ccc71.bs.settings;
import ccc71.ui.ShortcutInfo2;
import ccc71.ui.ShortcutProvider;

import lib3c.android.settings.lib3c_settings_activity;

public class lib3c_shortcuts implements ShortcutProvider
{
	/**
	 * Shares the value 0 with SHORTCUT_MAIN.
	 */
	public static final int REQUIRES_NOTHING = 0;

	public static final int SHORTCUT_MAIN = 0;
	public static final int SHORTCUT_SETTINGS = 1;
	public static final int SHORTCUT_EXTERNAL_TR = 2;
	public static final int SHORTCUT_EXTERNAL_E = 3;
	public static final int SHORTCUT_EXTERNAL_LR = 4;
	public static final int SHORTCUT_EXTERNAL_TM = 5;
	public static final int SHORTCUT_EXTERNAL_SB = 6;
	public static final int SHORTCUT_EXTERNAL_CPU = 7;
	public static final int SHORTCUT_EXTERNAL_TE = 8;
	public static final int SHORTCUT_BATT_USAGE = 87;

	@Override
	public ShortcutInfo2[] getAllShortcuts() {
        // Each entry's second argument is one of the SHORTCUT_ constants, and the activity-class
        // entries add a launcher icon, an optional string key and two string and two drawable
        // resources.
        return new ShortcutInfo2[] {
                new ShortcutInfo2(true, SHORTCUT_EXTERNAL_TM, "ccc71.tm/lib3c.app.task_manager.activities.task_manager", 0,
                        "Task Manager", null),
                new ShortcutInfo2(true, SHORTCUT_EXTERNAL_TR, "ccc71.tr/lib3c.app.task_recorder.activities.recordings_list", 0,
                        "Task Recorder", ""),
                new ShortcutInfo2(true, SHORTCUT_EXTERNAL_CPU, "ccc71.st.cpu/lib3c.app.cpu_manager.activities.cpu_tabs"),
                new ShortcutInfo2(true, SHORTCUT_EXTERNAL_E, "ccc71.explorer/lib3c.app.explorer.explorer"),
                new ShortcutInfo2(true, SHORTCUT_EXTERNAL_SB, "ccc71.sb/ccc71.sb.activities.main"),
                new ShortcutInfo2(true, SHORTCUT_EXTERNAL_TE, "ccc71.te/lib3c.app.terminal.activities.terminal"),
                new ShortcutInfo2(true, SHORTCUT_EXTERNAL_LR, "ccc71.logreader/lib3c.app.log_reader.logreader"),

                new ShortcutInfo2(true, SHORTCUT_MAIN, bs_activity.class, R.mipmap.ic_launcher, null, null, 0, R.string.app_name,
                        R.string.app_name, R.drawable.holo_pie, R.drawable.holo_pie_light),
                new ShortcutInfo2(true, SHORTCUT_BATT_USAGE, lib3c_settings_activity.class, R.drawable.shortcut_batt_stats,
                        "ccc71.at.batt.usage", null, 0, R.string.button_usage, R.string.button_usage_full,
                        R.drawable.device_access_battery, R.drawable.device_access_battery_light),
                new ShortcutInfo2(true, SHORTCUT_SETTINGS, settings.class, R.drawable.shortcut_settings, null, null, 0, R.string.text_open_settings,
                        R.string.text_open_settings, R.drawable.ic_action_settings, R.drawable.ic_action_settings_light), 
        };
	}

	public int getShortcutForMain()
	{
		return SHORTCUT_MAIN;
	}

	public int getShortcutForScheduler() {
		return REQUIRES_NOTHING;
	}

	public int getShortcutForApps() {
		return REQUIRES_NOTHING;
	}

	public int getShortcutForAnalyzer() {
		return REQUIRES_NOTHING;
	}

	public int getShortcutForCPU()
	{
		return REQUIRES_NOTHING;
	}
	
	public int getShortcutForTweaksMEM() {
		return REQUIRES_NOTHING;
	}

	public int getShortcutForTweaksSD() {
		return REQUIRES_NOTHING;
	}

	public int getShortcutForFirewall() {
		return REQUIRES_NOTHING;
	}

	@Override
	public boolean isRequirementFullfilled(Context context, ShortcutInfo2 shortcut)
	{
		// No requirement is checked, so every shortcut, whatever it is, reports as fulfilled.
		return true;
	}

    @Override
    public Intent getIntentForResult(Context context, ShortcutInfo2 shortcut, int requestCode, Intent intent, int iconType, int iconColor) {
        // Returns null for any shortcut, so this provider supplies no result intent.
        return null;
    }

    @Override
    public boolean startActivityForResult(Activity activity, ShortcutInfo2 shortcut) {
        // Returns false, so this provider never starts an activity for a result.
        return false;
    }
}
