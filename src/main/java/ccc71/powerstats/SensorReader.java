/*
 * Reads a sensor timer object through reflection. setTimer caches its getHandle and getSensorTime
 * methods from the first non-null timer, and the getters invoke them on the current timer,
 * returning 0 on any failure.
 */
package ccc71.powerstats;

import android.util.Log;

import java.lang.reflect.Method;

public class SensorReader {
    public Method handleMethod;
    public Method sensorTimeMethod;
    public Method totalTimeLockedMethod;
    public Object timer;

    public void setTimer(Object t) {
        timer = t;
        // Methods are looked up once, so later timers are taken to share the first one's class. If
        // getHandle is missing, both fields stay null and the next call retries.
        if (timer != null && handleMethod == null) {
            // Get the timer class
            Class<?> ct = timer.getClass();
            try {
                handleMethod = ct.getDeclaredMethod("getHandle");
                sensorTimeMethod = ct.getDeclaredMethod("getSensorTime");
            } catch (NoSuchMethodException e) {
                Log.e("3c.stats", "Failed to initialize uid methods", e);
            }
        }
    }

    public int getHandle() {
        // get the handle for a sensor
        try {
            return (int) handleMethod.invoke(timer);
        } catch (Exception e) {
            Log.e("3c.stats", "Failed to getHandle", e);
        }
        // default
        return 0;
    }

    /**
     * getSensorTime yields a nested timer whose getTotalTimeLocked is resolved with getMethod, so
     * inherited public methods count. The method is cached from the first such object. A null
     * nested timer or a missing method ends in the catch and returns 0.
     */
    public long getSensorTime(long elapsedRealTime, int statsType) {
        try {
            Object sensorTimeTimer = sensorTimeMethod.invoke(timer);
            if (totalTimeLockedMethod == null) {
                Class<?> tctl = sensorTimeTimer.getClass();
                totalTimeLockedMethod = tctl.getMethod("getTotalTimeLocked", long.class, int.class);
            }
            return (long) totalTimeLockedMethod.invoke(sensorTimeTimer, elapsedRealTime, statsType);
        } catch (Exception e) {
            Log.e("3c.stats", "Failed to getSensorTime", e);
        }
        // default
        return 0;
    }
}
