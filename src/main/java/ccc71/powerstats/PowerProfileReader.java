/*
 * Wraps the platform's hidden PowerProfile class through reflection so callers can read
 * per-component power figures, CPU cluster counts and speed steps. The constructor builds the
 * profile object and looks up each method once. It picks which CPU methods to resolve from the
 * running API level and the app's target SDK, and any method it can't find stays null. The getters
 * invoke whichever methods were found and fall back to simpler ones in a fixed order. They return
 * 1 or 0 defaults instead of throwing, so they can be called even when construction failed.
 */
package ccc71.powerstats;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PowerProfileReader {
    public Method getAveragePower;
    /**
     * The two-argument overload taking a label and an int level; getAveragePowerAtLevel is its
     * only caller.
     */
    public Method sgetAveragePower;
    /**
     * Resolved only below API M; when set, getSpeedSteps uses it and ignores its cluster argument.
     */
    public Method getNumSpeedSteps;
    public Method getBatteryCapacity;
    public Method getNumCpuClusters;
    public Method getNumSpeedStepsInCpuCluster;
    public Method getAveragePowerForCpu;
    public Method getAveragePowerForCpuCluster;
    public Method getAveragePowerForCpuCore;
    /**
     * Instance built from the Context; it stays null if the class or its constructor can't be
     * reached, and every later invoke then fails into the getters' defaults.
     */
    public Object powerProfile;

    @SuppressWarnings("JavaReflectionMemberAccess")
    public PowerProfileReader(Context context) {
        // power profile keys
        String[] powerKeys = {"none", "cpu.idle", "cpu.awake", "cpu.active", "wifi.scan", "wifi.on", "wifi.active", "gps.on",
                "bluetooth.on", "bluetooth.active", "bluetooth.at", "screen.on", "radio.on", "radio.scanning",
                "radio.active", "screen.full", "dsp.audio", "dsp.video", "cpu.speeds", "wifi.controller.idle",
                "wifi.controller.rx", "wifi.controller.tx", "wifi.controller.tx_levels", "wifi.controller.voltage"};
        // Starts true, so on API M and above the profile's method names are logged unless the CPU
        // lookups for this API level succeed; those branches then set it to missingMethods.
        boolean dumpMethods = true;
        // create power profile
        try {
            // Any failure from here through the battery capacity lookup jumps to the outer catch.
            // The method that failed and every later one stay null, while fields assigned before
            // it keep their values.
            Class<?> cl = Class.forName("com.android.internal.os.PowerProfile");
            Constructor<?> con = cl.getConstructor(Context.class);
            powerProfile = con.newInstance(context);
            getAveragePower = cl.getDeclaredMethod("getAveragePower", String.class);
            getAveragePower.setAccessible(true);
            sgetAveragePower = cl.getDeclaredMethod("getAveragePower", String.class, int.class);
            sgetAveragePower.setAccessible(true);
            getBatteryCapacity = cl.getDeclaredMethod("getBatteryCapacity");
            getBatteryCapacity.setAccessible(true);
            // Before API M the profile exposes one flat speed-step count; from M on, steps are
            // counted per CPU cluster.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                getNumSpeedSteps = cl.getDeclaredMethod("getNumSpeedSteps");
                getNumSpeedSteps.setAccessible(true);
            }
            else {
                // Set true if either per-cluster lookup fails, which forces the method dump below
                // whatever the later branches find.
                boolean missingMethods;
                try {
                    getNumSpeedStepsInCpuCluster = cl.getDeclaredMethod("getNumSpeedStepsInCpuCluster", int.class);
                    getNumSpeedStepsInCpuCluster.setAccessible(true);
                    missingMethods = false;
                } catch (Exception e) {
                    Log.w("3c.stats", "No getNumSpeedStepsInCpuCluster method in power profile in API " + Build.VERSION.SDK_INT + "!", e);
                    missingMethods = true;
                }
                try {
                    getNumCpuClusters = cl.getDeclaredMethod("getNumCpuClusters");
                    getNumCpuClusters.setAccessible(true);
                } catch (Exception e) {
                    Log.w("3c.stats", "No getNumCpuClusters method in power profile in API " + Build.VERSION.SDK_INT + "!", e);
                    missingMethods = true;
                }

                // Up to API O, per-CPU power comes from getAveragePowerForCpu(cluster, step); if
                // that lookup fails, dumpMethods stays true.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    try {
                        getAveragePowerForCpu = cl.getDeclaredMethod("getAveragePowerForCpu", int.class, int.class);
                        getAveragePowerForCpu.setAccessible(true);
                        dumpMethods = missingMethods;
                    } catch (Exception e) {
                        Log.w("3c.stats", "No getAveragePowerForCpu method in power profile in API " + Build.VERSION.SDK_INT + "!", e);
                    }
                }
                else if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.P){
                    // For newer APIs with a target SDK below P, both the cluster and core methods
                    // must resolve; if either lookup throws, dumpMethods stays true.
                    try {
                        getAveragePowerForCpuCluster = cl.getDeclaredMethod("getAveragePowerForCpuCluster", int.class);
                        getAveragePowerForCpuCluster.setAccessible(true);
                        getAveragePowerForCpuCore = cl.getDeclaredMethod("getAveragePowerForCpuCore", int.class, int.class);
                        getAveragePowerForCpuCore.setAccessible(true);
                        dumpMethods = missingMethods;
                    } catch (Exception e) {
                        // methods not available, they get listed below
                    }
                }
                else {
                    // With a target SDK of P or above no per-CPU method is looked up, so
                    // getCpuAveragePower falls back to cpu.active levels.
                    dumpMethods = missingMethods;
                }

                if (dumpMethods) {
                    // Get the methods
                    Method[] methods = cl.getMethods();
                    // getMethods lists public methods, inherited ones included, at verbose level,
                    // so the available API shows in the log.
                    for (Method method : methods) Log.v("3c.stats", "Found method: " + method.getName());
                }
            }
        } catch (Exception e) {
            Log.e("3c.stats", "Failed to create PowerProfile object", e);
        }
    }

    /**
     * Returns 1 when the method wasn't found (always the case below API M) or the call throws, so
     * a loop over clusters still runs once.
     */
    public int getCpuClusters() {
        // get the number of cpu clusters
        try {
            if (getNumCpuClusters != null) {
                return (int) getNumCpuClusters.invoke(powerProfile);
            }
        } catch (Exception e) {
            Log.w("3c.stats", "Failed to get cpu clusters", e);
        }
        // default
        return 1;
    }

    /**
     * The pre-M flat count wins and ignores cluster; otherwise the count for the given cluster is
     * read. Returns 0 when neither method exists or the call throws, e.g. after failed
     * construction.
     */
    public int getSpeedSteps(int cluster) {
        // get the number of speed steps for this cluster
        try {
            if (getNumSpeedSteps != null)
                return (int) getNumSpeedSteps.invoke(powerProfile);
            if (getNumSpeedStepsInCpuCluster != null)
                return (int) getNumSpeedStepsInCpuCluster.invoke(powerProfile, cluster);
        } catch (Exception e) {
            Log.w("3c.stats", "Failed to get speed steps", e);
        }
        // default
        return 0;
    }

    public double getAveragePower(String label) {
        // get the average power

        try {
            if (getAveragePower != null) {
                double power;
                power = (double) getAveragePower.invoke(powerProfile, label);
                // Example of the cap: wifi.active 120 gives a cap of 12, so a wifi.on of 15
                // returns 12 while 8 is returned unchanged. The cpu.awake fallback recurses once,
                // since cpu.idle matches neither special case.
                if (label.equals("wifi.on")) {
                    // cap wifi.on at a tenth of wifi.active
                    double maxPower = (double)getAveragePower.invoke(powerProfile, "wifi.active") / 10.0;
                    if (power > maxPower) {
                        return maxPower;
                    }
                }
                else if (label.equals("cpu.awake") && power == 0.0d){
                    // fall back to cpu.idle when cpu.awake is 0
                    return getAveragePower("cpu.idle");
                }
                return power;
            }
        } catch (Exception e) {
            Log.w("3c.stats", "Failed to get average power", e);
        }
        // default
        return 0;
    }

    /**
     * Tries getAveragePowerForCpu (resolved up to API O), then getAveragePowerForCpuCore, then the
     * cpu.active value at level step, which ignores cluster. An exception from either reflective
     * call returns 0 rather than moving to the next source.
     */
    public double getCpuAveragePower(int cluster, int step) {
        // get the processor power usage per cluster for a speed step
        try {
            if (getAveragePowerForCpu != null)
                return (double) getAveragePowerForCpu.invoke(powerProfile, cluster, step);

            if (getAveragePowerForCpuCore != null)
                return (double) getAveragePowerForCpuCore.invoke(powerProfile, cluster, step);
            else {
                // fall back to the cpu.active power at this step
                return getAveragePowerAtLevel("cpu.active", step);
            }
        } catch (Exception e) {
            Log.w("3c.stats", "Failed to get average power for cpu", e);
        }
        // default
        return 0;
    }

    /**
     * Returns 0 when the overload wasn't resolved, since invoking a null Method throws, or when
     * the profile call itself throws.
     */
    public double getAveragePowerAtLevel(String label, int step) {
        // get the average power for step level
        try {
            return (double) sgetAveragePower.invoke(powerProfile, label, step);
        } catch (Exception e) {
            Log.w("3c.stats", "Failed to get average power", e);
        }
        // default
        return 0;
    }
}
