/*
 * Applies a changed theme or language across the app. The background step nulls the static
 * preference values held in AppPrefs, empties the shortcut array and clears the hue drawable
 * cache. The post step recreates every non-finishing activity that lib3c_activity_control lists as
 * stopped or running. About 100 ms later it sets the new theme id on the held context, its
 * application context, its base context when it is an Activity, and lib3c_2's app context, then
 * reapplies the language. ThemedSettingsActivity.applyTheme starts it.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.prefs.AppPrefs;
import app.task.BackgroundTask;
import ccc71.ui.HueDrawables;
import ccc71.ui.ShortcutInfo2;
import ccc71.ui.UiUtils;

import lib3c.lib3c_2;
import lib3c.ui.activities.lib3c_activity_control;

/**
 * Background task that holds the context on which the new theme is set after recreation.
 */
public final class ThemeRefreshTask extends BackgroundTask {
    public final Context appContext;

    public ThemeRefreshTask(Context context) {
        // Runs the cache reset at background thread priority.
        super(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.appContext = context;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // reset cached preference values
        AppPrefs.fontSize = null;
        AppPrefs.lightTheme = null;

        AppPrefs.isIconTheme14Flag = null;
        AppPrefs.isIconTheme34Flag = null;

        AppPrefs.graphAlpha = null;
        AppPrefs.usageColor = null;
        AppPrefs.userColor = null;
        AppPrefs.systemColor = null;
        AppPrefs.kernelColor = null;
        AppPrefs.language = null;

        UiUtils.noop();

        // clear the shortcuts
        UiUtils.shortcuts = new ShortcutInfo2[0];

        // clear the hue cache
        HueDrawables.clearHueCache(this.appContext);
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // With no activity controller nothing is recreated, but the delayed theme and language
        // update below still runs.
        if (lib3c_activity_control.instance != null) {
            Log.w("app.ui", "Recreating " + lib3c_activity_control.instance.stoppedActivities.size() + " unfinished activities and " + lib3c_activity_control.instance.runningActivities.size() + " running activity(ies)");
            // Stopped activities are recreated first, then running ones. Each count is read once
            // before its loop, and null or finishing entries are skipped.
            int stoppedCount = lib3c_activity_control.instance.stoppedActivities.size();
            for (int idx = 0; idx < stoppedCount; idx++) {
                Activity activity = lib3c_activity_control.instance.stoppedActivities.get(idx);
                if (activity != null && !activity.isFinishing()) {
                    Log.w("app.ui", "Recreating " + activity);
                    activity.recreate();
                }
            }
            int runningCount = lib3c_activity_control.instance.runningActivities.size();
            for (int idx = 0; idx < runningCount; idx++) {
                Activity activity = lib3c_activity_control.instance.runningActivities.get(idx);
                if (activity != null && !activity.isFinishing()) {
                    Log.w("app.ui", "Recreating " + activity);
                    activity.recreate();
                }
            }
        }

        final Context context = this.appContext;
        // Handler() binds to the calling thread's Looper, so the runnable runs on that thread
        // after the 100 ms delay.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            Log.w("app.ui.settings", "New theme light: " + AppPrefs.isLightTheme());
            int themeId = UiUtils.getThemeId();
            // The same theme id goes to every context that may be used to inflate views later.
            context.setTheme(themeId);
            context.getApplicationContext().setTheme(themeId);
            if (context instanceof Activity) {
                ((Activity) context).getBaseContext().setTheme(themeId);
            }
            lib3c_2.getAppContext().setTheme(themeId);
            // The language is set on the Application when the context is an Activity, and on the
            // application context otherwise.
            UiUtils.setLanguage((context instanceof Activity) ? ((Activity) context).getApplication() : context.getApplicationContext(), AppPrefs.getLanguage(context));
        }, 100L);
    }
}
