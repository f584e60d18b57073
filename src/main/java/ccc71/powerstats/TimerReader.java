/*
 * Reads lock count and total time from a timer object through reflection, caching both public
 * methods from the first non-null timer that is set.
 */
package ccc71.powerstats;

import android.util.Log;

import java.lang.reflect.Method;

public class TimerReader {
    public Method countLockedMethod;
    public Method totalTimeLockedMethod;
    public Object timer;

    /**
     * True only once a timer is set and its count method was resolved.
     */
    public boolean isReady() {
        return timer != null && countLockedMethod != null;
    }

    public void setTimer(Object timer) {
        this.timer = timer;
        if (this.timer != null && countLockedMethod == null) {
            // Get the timer class
            Class<?> cl = this.timer.getClass();
            try {
                countLockedMethod = cl.getMethod("getCountLocked", int.class);
                totalTimeLockedMethod = cl.getMethod("getTotalTimeLocked", long.class, int.class);
            } catch (NoSuchMethodException e) {
                Log.e("3c.stats", "Failed to initialize timer methods", e);
            }
        }
    }

    /**
     * Returns 0 when no timer was set, the method wasn't resolved or the call throws.
     */
    public long getTotalTime(long elapsedRealTime, int statsType) {
        try {
            return (long) totalTimeLockedMethod.invoke(timer, elapsedRealTime, statsType);
        } catch (Exception e) {
            Log.e("3c.stats", "Failed to getTotalTimeLocked", e);
        }
        return 0;
    }

}
