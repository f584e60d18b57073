/*
 * Background task that sets the notification shortcut preference to -1 and starts the shortcut
 * service, then starts the service again once the background part has finished.
 */
package ccc71.settings;

import app.base.ThemedSettingsActivity;
import app.prefs.AppPrefs;
import app.task.BackgroundTask;

import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;
import lib3c.ui.settings.lib3c_shortcut_service;

public class ShortcutUpdateTask extends BackgroundTask {
	public final ThemedSettingsActivity appContext;

	public ShortcutUpdateTask(lib3c_base_notification_fragment fragment, ThemedSettingsActivity context) {
		super(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		appContext = context;
	}

	@Override
	public Object doInBackground(Object... params) {
		// The value is written before the first start of the service.
		AppPrefs.setNotificationShortcut(appContext, -1);
		lib3c_shortcut_service.startShortcutService(appContext);
		return null;
	}

	@Override
	public void onPostExecute(Object result) {
		lib3c_shortcut_service.startShortcutService(appContext);
	}
}
