/*
 * Static helpers of the settings activity. loadCapacity works out the battery design capacity in
 * mAh and writes it to the shared BatteryDatabase.capacityMah field, trying files from
 * BatteryDatabase.chargeFullPaths, then matching Build.MODEL and Build.PRODUCT against
 * BatteryDatabase.profiles, and finally reflecting on the hidden PowerProfile class. The Context
 * is used only by that last step, to construct PowerProfile. preferMilliamps reads the prefer_ma
 * flag from the app preferences.
 */
package ccc71.bs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import app.base.ThemedSettingsActivity;
import app.capacity.BatteryDatabase;
import app.prefs.AppPrefs;
import ccc71.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;

public class settings extends ThemedSettingsActivity {
    /**
     * Capacity sources are tried in order: the first charge-full file with a non-zero value, then
     * the device profile table, then PowerProfile. The value goes into
     * BatteryDatabase.capacityMah, and 0 is stored when every source fails.
     */
    public static void loadCapacity(Context ctx) {
        // Paths are tried in array order, and missing files are skipped.
        for (String path : BatteryDatabase.chargeFullPaths) {
            File f = new File(path);
            if (f.exists()) {
                BufferedReader buf = null;
                try {
                    buf = new BufferedReader(new FileReader(f), 10);
                    // Only the first line is parsed. An empty file makes readLine return null, and
                    // parseInt then throws NumberFormatException, which the catch below logs
                    // before the next path is tried.
                    BatteryDatabase.capacityMah = Integer.parseInt(buf.readLine());
                    // Zero counts as no reading. A non-zero value is divided by 1000 until it is
                    // at most 100000, so 3100000 becomes 3100 while 31000 is kept.
                    if (BatteryDatabase.capacityMah != 0) {
                        // Scale values reported in smaller units down to mAh
                        while (BatteryDatabase.capacityMah > 100000)
                            BatteryDatabase.capacityMah /= 1000;
                        try {
                            buf.close();
                            return;
                        } catch (IOException ignored) {
                            return;
                        }
                    } else {
                        // A zero reading moves on to the next path; the finally block closes the
                        // reader again.
                        try {
                            buf.close();
                        } catch (IOException ignored) {
                        }
                    }
                } catch (Exception e) {
                    Log.e("acme.app.bs", "Cannot read capacity file from " + f.getName());
                } finally {
                    if (buf != null) {
                        try {
                            buf.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        // Lowercasing with Locale.US keeps the match independent of the default locale; because
        // contains is used on the lowercased strings, a profile name with capitals never matches.
        String model = Build.MODEL.toLowerCase(Locale.US);
        String product = Build.PRODUCT.toLowerCase(Locale.US);
        for (BatteryDatabase.DeviceProfile profile : BatteryDatabase.profiles) {
            // The first matching profile in list order wins, and a null codename matches any
            // product; for example a deviceName "abc" matches the model "xabcy".
            if (model.contains(profile.deviceName) && (profile.codename == null || product.contains(profile.codename))) {
                BatteryDatabase.capacityMah = profile.capacity;
                return;
            }
        }
        int batteryCapacity = 0;
        Method getAveragePower = null;
        Method getNumSpeedSteps = null;
        Method getNumCpuClusters = null;
        Method getAveragePowerForCpu = null;
        Method getAveragePowerForCpuCluster = null;
        Method getAveragePowerForCpuCore = null;
        Method getBatteryCapacity = null;
        String[] powerKeys = {"none", "cpu.idle", "cpu.awake", "cpu.active", "wifi.scan", "wifi.on", "wifi.active", "gps.on", "bluetooth.on", "bluetooth.active", "bluetooth.at", "screen.on", "radio.on", "radio.scanning", "radio.active", "screen.full", "dsp.audio", "dsp.video", "cpu.speeds", "wifi.controller.idle", "wifi.controller.rx", "wifi.controller.tx", "wifi.controller.tx_levels", "wifi.controller.voltage"};
        Object powerProfile = null;
        // Any exception in this block, including a missing method, jumps to the catch below, skips
        // the lookups after the failing one and leaves their Method variables null.
        try {
            // Fall back to the hidden PowerProfile class, accessed through reflection
            Class<?> clsPowerProfile = Class.forName("com.android.internal.os.PowerProfile");
            Constructor<?> constructor = clsPowerProfile.getConstructor(Context.class);
            powerProfile = constructor.newInstance(ctx);
            getAveragePower = clsPowerProfile.getDeclaredMethod("getAveragePower", String.class);
            getAveragePower.setAccessible(true);
            getAveragePower = clsPowerProfile.getDeclaredMethod("getAveragePower", String.class, Integer.TYPE);
            getAveragePower.setAccessible(true);
            getBatteryCapacity = clsPowerProfile.getDeclaredMethod("getBatteryCapacity");
            getBatteryCapacity.setAccessible(true);
            // Before API 23 one getNumSpeedSteps method is looked up; from 23 on, the
            // cluster-aware methods are looked up in separate try blocks so that one missing
            // method does not skip the rest.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                getNumSpeedSteps = clsPowerProfile.getDeclaredMethod("getNumSpeedSteps");
                getNumSpeedSteps.setAccessible(true);
            } else {
                boolean tryOldMethods = false;
                try {
                    getNumSpeedSteps = clsPowerProfile.getDeclaredMethod("getNumSpeedStepsInCpuCluster", Integer.TYPE);
                    getNumSpeedSteps.setAccessible(true);
                } catch (Exception e3) {
                    Log.w("acme.stats", "No getNumSpeedStepsInCpuCluster method in power profile in API " + Build.VERSION.SDK_INT + "!", e3);
                    tryOldMethods = true;
                }
                try {
                    getNumCpuClusters = clsPowerProfile.getDeclaredMethod("getNumCpuClusters");
                    getNumCpuClusters.setAccessible(true);
                } catch (Exception e2) {
                    Log.w("acme.stats", "No getNumCpuClusters method in power profile in API " + Build.VERSION.SDK_INT + "!", e2);
                    tryOldMethods = true;
                }
                // Up to API 26 getAveragePowerForCpu is looked up; on later releases the cluster
                // and core methods are looked up only when the app targets below API 28.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    try {
                        getAveragePowerForCpu = clsPowerProfile.getDeclaredMethod("getAveragePowerForCpu", Integer.TYPE, Integer.TYPE);
                        getAveragePowerForCpu.setAccessible(true);
                    } catch (Exception e) {
                        Log.w("acme.stats", "No getAveragePowerForCpu method in power profile in API " + Build.VERSION.SDK_INT + "!", e);
                        tryOldMethods = true;
                    }
                } else if (ctx.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.P) {
                    try {
                        getAveragePowerForCpuCluster = clsPowerProfile.getDeclaredMethod("getAveragePowerForCpuCluster", Integer.TYPE);
                        getAveragePowerForCpuCluster.setAccessible(true);
                        getAveragePowerForCpuCore = clsPowerProfile.getDeclaredMethod("getAveragePowerForCpuCore", Integer.TYPE, Integer.TYPE);
                        getAveragePowerForCpuCore.setAccessible(true);
                    } catch (Exception e4) {
                        tryOldMethods = true;
                    }
                }
                // When any lookup failed, every public method of PowerProfile is logged at verbose
                // level.
                if (tryOldMethods) {
                    for (Method m : clsPowerProfile.getMethods()) {
                        Log.v("acme.stats", "Found method: " + m.getName());
                    }
                }
            }
        } catch (Exception e5) {
            Log.e("acme.stats", "Failed to create PowerProfile object", e5);
        }
        try {
            // getBatteryCapacity returns a Double that is truncated, so 3000.7 becomes 3000. If
            // creating PowerProfile or looking up the method failed, invoke throws, the catch logs
            // it and the capacity stays 0.
            batteryCapacity = (int) ((Double) getBatteryCapacity.invoke(powerProfile)).doubleValue();
        } catch (Exception e6) {
            Log.w("acme.stats", "Failed to get battery capacity ", e6);
        }
        // The value is stored even when it is 0.
        BatteryDatabase.capacityMah = batteryCapacity;
        Log.w("acme.app.bs", Strings.builder("Cannot find capacity file or matching model in internal DB, using power profile data ").append(BatteryDatabase.capacityMah).toString());
    }

    public static boolean preferMilliamps() {
        // False is returned when the key is absent or when reading the preferences throws.
        boolean prefer_ma = false;
        try {
            SharedPreferences prefs = AppPrefs.getPrefs();
            prefer_ma = prefs.getBoolean("prefer_ma", false);
        } catch (Exception e) {
        }
        return prefer_ma;
    }
}
