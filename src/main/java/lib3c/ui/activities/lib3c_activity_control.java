/*
 * Tracks which activities are running and which have stopped, through one static instance that the
 * static helpers use only once it is assigned. addRunning records a started activity, markStopped
 * moves one from the running list to the stopped list, and removeStopped drops a stopped one.
 * addRunning and markStopped then notify the listener, which by default does nothing.
 */
package lib3c.ui.activities;

import android.app.Activity;

import app.ui.MarkerInterface;

import java.util.ArrayList;

public class lib3c_activity_control {
    /**
     * While this is null, every static helper returns without touching either list or the
     * listener.
     */
    public static lib3c_activity_control instance = null;

    /**
     * addRunning appends without checking for duplicates, while markStopped keeps
     * stoppedActivities free of them.
     */
    public ArrayList<Activity> runningActivities = new ArrayList<>();
    public ArrayList<Activity> stoppedActivities = new ArrayList<>();

    public MarkerInterface listener = new ActivityListener();

    // Default listener, does nothing
    static class ActivityListener implements MarkerInterface {
        public void onActivityStopped(lib3c_activity_control control, Activity activity) {
        }

        public void onActivityStarted(lib3c_activity_control control, Activity activity) {
        }
    }

    public static void addRunning(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        if (instance == null) {
            return;
        }
        instance.runningActivities.add(activity);
        ((ActivityListener) instance.listener).onActivityStarted(instance, activity);
    }

    public static void removeStopped(Activity activity) {
        if (instance == null) {
            return;
        }
        instance.stoppedActivities.remove(activity);
    }

    public static void markStopped(Activity activity) {
        if (instance == null) {
            return;
        }
        if (!instance.stoppedActivities.contains(activity)) {
            instance.stoppedActivities.add(activity);
        }
        instance.runningActivities.remove(activity);
        ((ActivityListener) instance.listener).onActivityStopped(instance, activity);
    }
}
