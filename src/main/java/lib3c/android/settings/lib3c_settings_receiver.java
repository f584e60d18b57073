/*
 * Maps a fixed set of action strings to system settings screens: battery usage summary, data
 * usage, data usage settings, tethering and battery optimization exceptions. Each screen is
 * started with FLAG_ACTIVITY_NEW_TASK because a receiver's context is not an activity. A failed
 * start shows a short "not available" toast, and unknown actions do nothing.
 */
package lib3c.android.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import ccc71.strings.StringIds;

public class lib3c_settings_receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("ccc71.at.batt.usage".equals(action)) {
			// Battery usage information
			try {
				Intent startIntent = new Intent(android.content.Intent.ACTION_POWER_USAGE_SUMMARY);
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startIntent);
				return;
			} catch(Exception e) {
				Toast.makeText(context, StringIds.text_not_available, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if ("ccc71.at.mobile.net".equals(action)) {
			// Settings data usage
			try {
				Intent startIntent = new Intent(Settings.ACTION_SETTINGS);
				// Targets an activity inside the Settings app by explicit component. On devices
				// whose Settings app lacks that class, startActivity throws and the catch shows
				// the toast.
				ComponentName cn = new ComponentName("com.android.settings","com.android.settings.Settings$DataUsageSummaryActivity");
				startIntent.setComponent(cn);
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startIntent);
				return;
			} catch(Exception e) {
				Toast.makeText(context, StringIds.text_not_available, Toast.LENGTH_SHORT).show();
			}
		}
		if ("ccc71.at.data.optim".equals(action)) {
			// Data usage settings
			try {
		        Intent startIntent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startIntent);
				return;
			} catch(Exception e) {
				Toast.makeText(context, StringIds.text_not_available, Toast.LENGTH_SHORT).show();
			}
		}
		if ("ccc71.at.tether".equals(action)) {
			// direct tether settings
			try {
				// Built as a launcher-style MAIN intent with an explicit component for the
				// Settings app's tether screen.
				Intent startIntent = new Intent("android.intent.action.MAIN", null);
				ComponentName cn = new ComponentName("com.android.settings","com.android.settings.Settings$TetherSettingsActivity");
				startIntent.setComponent(cn);
				startIntent.addCategory("android.intent.category.LAUNCHER");
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startIntent);
			} catch (Exception e) {
				Toast.makeText(context, StringIds.text_not_available, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if ("ccc71.at.cpu.optim".equals(action)) {
			// Ignore battery optimizations
			try {
				// On releases where no activity handles this settings action, startActivity throws
				// and the toast is shown.
				Intent startIntent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startIntent);
				return;
			} catch (Exception e) {
				Toast.makeText(context, StringIds.text_not_available, Toast.LENGTH_SHORT).show();
			}
			return;
		}
	}
}
