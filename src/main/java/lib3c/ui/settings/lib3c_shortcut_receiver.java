/*
 * Restarts the shortcut notification service after boot or an app update when a notification
 * shortcut is set, and otherwise turns this receiver off through the package manager. enable and
 * disable switch the component's enabled state without killing the app, and startShortcutService
 * in the service calls them, so the receiver only stays active while a shortcut exists.
 */
package lib3c.ui.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.prefs.AppPrefs;
import app.report.CommonUtils;

import lib3c.lib3c_context;

public class lib3c_shortcut_receiver extends BroadcastReceiver {
	/**
	 * Once disabled, the receiver gets no boot or package-replaced broadcasts until enable runs
	 * again.
	 */
	public void disable(Context context) {
		ComponentName receiver = new ComponentName(context, lib3c_shortcut_receiver.class);
    	PackageManager pm = context.getPackageManager();
    	pm.setComponentEnabledSetting(receiver,
    	        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
    	        PackageManager.DONT_KILL_APP);
	}

	public void enable(Context context) {
    	ComponentName receiver = new ComponentName(context, lib3c_shortcut_receiver.class);
    	PackageManager pm = context.getPackageManager();
    	pm.setComponentEnabledSetting(receiver,
    	        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
    	        PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		lib3c_context.setAppContext(context); 
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
			// A value of -1 means no shortcut is selected.
			if (AppPrefs.getNotificationShortcut(context) != -1) {
				// start the shortcut service
				CommonUtils.startServiceSafely(context, new Intent(context, lib3c_shortcut_service.class));    
			} 
            else {
				// no shortcut set: disable this receiver
            	disable(context);
			}
		}
	}
}
