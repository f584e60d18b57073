/*
 * Reads per-UID statistics from an object through reflection. setStats resolves the getter methods
 * once, from the first non-null stats object, and later objects reuse them, so all are taken to
 * share one class. Each getter invokes its cached method on the current stats object and returns 0
 * when the method is missing or the call throws. getSensorStats also turns a SparseArray result
 * into a Map.
 */
package ccc71.powerstats;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class UidReader {
    public Method processStatsMethod;
    public Method timeAtCpuSpeedMethod;
    public Method userCpuTimeMethod;
    public Method systemCpuTimeMethod;
    public Method sensorStatsMethod;
    public Method uidMethod;
    public Method wakelockStatsMethod;
    public Method wifiScanTimeMethod;
    public Method wifiRunningTimeMethod;
    public Method batteryUptimeMethod;
    public Method batteryRealtimeMethod;
    public Method foregroundActivityTimerMethod;
    public Object stats;

    public void setStats(Object stats) {
        this.stats = stats;
        // processStatsMethod doubles as the already-resolved flag. Lookups run in order, so one
        // missing method leaves every later field null. The flag stays null, and setStats retries,
        // only when getProcessStats itself is missing.
        if (this.stats != null && processStatsMethod == null) {
            // Get the UID class
            Class<?> cl = this.stats.getClass();
            try {
                processStatsMethod = cl.getDeclaredMethod("getProcessStats");                    //get the processes
                uidMethod = cl.getDeclaredMethod("getUid");                    //get the UID number
                wifiRunningTimeMethod = cl.getDeclaredMethod("getWifiRunningTime", long.class, int.class);  //get the Wifi running time
                sensorStatsMethod = cl.getDeclaredMethod("getSensorStats");             //get the sensor list
                wakelockStatsMethod = cl.getDeclaredMethod("getWakelockStats");            //get the wakelocks
                wifiScanTimeMethod = cl.getDeclaredMethod("getWifiScanTime", long.class, int.class);  //get the Wifi scan time
                foregroundActivityTimerMethod = cl.getDeclaredMethod("getForegroundActivityTimer");
                // The CPU time methods are resolved only from API M; below it their getters always
                // return 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    timeAtCpuSpeedMethod = cl.getDeclaredMethod("getTimeAtCpuSpeed", int.class, int.class, int.class); // get the CPU times at speed
                    userCpuTimeMethod = cl.getDeclaredMethod("getUserCpuTimeUs", int.class); // get the User CPU time
                    systemCpuTimeMethod = cl.getDeclaredMethod("getSystemCpuTimeUs", int.class); // get the system CPU time
                }
            } catch (NoSuchMethodException e) {
                Log.e("3c.stats", "Failed to initialize uid methods", e);
            }
        }
    }

    /**
     * The stats type is passed through unchanged. Returns 0 below API M, after a failed lookup, or
     * when the call throws, for example on a null stats object.
     */
    public long getUserCpuTime(int cpuStatsType) {
        // get the CPU user time in microseconds
        if (userCpuTimeMethod != null) {
            try {
                return (long) userCpuTimeMethod.invoke(stats, cpuStatsType);
            } catch (Exception e) {
                Log.e("3c.stats", "Failed to getUserCpuTimeUs", e);
            }
        }
        // default
        return 0;
    }

    /**
     * Returns 0 when the method wasn't found or the call throws, for example when stats is null.
     */
    public long getWifiScanTime(long elapsedRealTime, int statsType) {
        // get the Wifi scan time
        if (wifiScanTimeMethod != null) {
            try {
                return (long) wifiScanTimeMethod.invoke(stats, elapsedRealTime, statsType);
            } catch (Exception e) {
                Log.e("3c.stats", "Failed to getWifiScanTime", e);
            }
        }
        // default
        return 0;
    }

    /**
     * Arguments go to the three-int method in cluster, step, statsType order; any invoke failure
     * is logged and gives 0.
     */
    public long getTimeAtCpuSpeed(int cluster, int step, int statsType) {
        // get the CPU time for cluster and step
        if (timeAtCpuSpeedMethod != null) {
            try {
                return (long) timeAtCpuSpeedMethod.invoke(stats, cluster, step, statsType);
            } catch (Exception e) {
                Log.e("3c.stats", "Failed to getTimeAtCpuSpeed", e);
            }
        }
        // default
        return 0;
    }

    public long getSystemCpuTime(int cpuStatsType) {
        // get the CPU system time in microseconds
        if (systemCpuTimeMethod != null) {
            try {
                return (long) systemCpuTimeMethod.invoke(stats, cpuStatsType);
            } catch (Exception e) {
                Log.e("3c.stats", "Failed to getSystemCpuTimeUs", e);
            }
        }
        // default
        return 0;
    }

    /**
     * The lint suppression covers the HashMap with Integer keys built below.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, ?> getSensorStats() {
        // get the sensors we have statistics for
        try {

            // A SparseArray is copied entry by entry into a new HashMap, and a Map is returned as
            // is without copying. Any other result, null included, gives an empty map. Only an
            // exception, such as an unresolved method, returns null, so callers must handle null
            // and empty separately.
            Object result = sensorStatsMethod.invoke(stats);
            if (result instanceof SparseArray) {
                SparseArray<?> sparseArray = (SparseArray<?>) result;
                Map<Integer, Object> map = new HashMap<>();
                // For a SparseArray holding keys 3 and 7, the loop visits indices 0 and 1 and
                // yields a map with keys 3 and 7 and the same values.
                for (int i = 0, n = sparseArray.size(); i < n; ++i) {
                    Integer key = sparseArray.keyAt(i);
                    map.put(key, sparseArray.get(key));
                }
                return map;
            } else if (result instanceof Map) {
                return (Map<Integer, ?>) result;
            }
            return new HashMap<>();
        } catch (Exception e) {
            Log.e("3c.stats", "Failed to getSensorStats", e);
        }
        return null;
    }
}
