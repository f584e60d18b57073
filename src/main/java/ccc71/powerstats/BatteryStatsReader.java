/*
 * Reads battery statistics from an object reached only through reflection. attach must run first:
 * it stores the stats instance, builds a PowerProfileReader, and resolves each needed method on
 * the instance's runtime class into a field. Each getter then invokes its field on statsObject.
 * Every failure, including a field left null, becomes 0, and some getters also log it at debug
 * level under the tag acme.stats.
 */
package ccc71.powerstats;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class BatteryStatsReader
{
    public Method batteryLevelMethod;
    public Method bluetoothOnTimeMethod;
    public Method computeRealtimeMethod;
    public Method computeUptimeMethod;
    public Method dischargeCountMethod;
    public Method dischargeScreenOffMethod;
    public Method dischargeScreenOffSinceChargeMethod;
    public Method dischargeScreenOnMethod;
    public Method dischargeScreenOnSinceChargeMethod;
    public Method globalWifiRunningTimeMethod;
    public Method mobileTcpBytesReceivedMethod;
    public Method mobileTcpBytesSentMethod;
    public Method phoneOnTimeMethod;
    public Method phoneSignalScanningTimeMethod;
    public Method phoneSignalStrengthTimeMethod;
    /**
     * Built on every attach, even when the stats instance is null.
     */
    public PowerProfileReader profile;
    public Method radioDataUptimeMethod;
    /**
     * Receiver of every reflective call. It is null until attach, and invoking an instance method
     * on a null receiver throws, which the getters turn into 0.
     */
    public Object statsObject;
    public Method totalTcpBytesReceivedMethod;
    public Method totalTcpBytesSentMethod;
    public Method uidStatsMethod;
    public Method updateCpuTimeLockedMethod;
    public Method wifiActiveTimeMethod;
    public Method wifiControllerActivityMethod;
    public Method wifiOnTimeMethod;
    public Method screenBrightnessTimeMethod;
    public Method screenOnTimeMethod;
    public long timestamp;

    /**
     * Uses getDeclaredMethod, which sees only methods declared by the runtime class itself, not
     * inherited ones. The lookups share one try block, so the first missing name stops every later
     * lookup in that block and leaves those fields null. The bluetooth lookup has its own block
     * and runs anyway. A second attach overwrites the instance and profile but keeps any field its
     * lookups do not reach.
     */
    public void attach(final Object batteryStatsInstance, final Context context) {
        this.statsObject = batteryStatsInstance;
        this.profile = new PowerProfileReader(context);
        // With no instance, no lookup runs and every method field keeps its previous value, which
        // is null on a fresh reader.
        if (this.statsObject == null) {
            return;
        }
        final Class<?> statsClass = this.statsObject.getClass();
        try {
            this.computeRealtimeMethod = statsClass.getDeclaredMethod("computeBatteryRealtime", Long.TYPE, Integer.TYPE);
            this.computeUptimeMethod = statsClass.getDeclaredMethod("computeBatteryUptime", Long.TYPE, Integer.TYPE);
            // Only checked for presence; a missing one stops the lookups below
            statsClass.getDeclaredMethod("getAwakeTimeBattery", new Class[0]);
            statsClass.getDeclaredMethod("getAwakeTimePlugged", new Class[0]);
            this.dischargeScreenOnMethod = statsClass.getDeclaredMethod("getDischargeAmountScreenOn", new Class[0]);
            this.dischargeScreenOffMethod = statsClass.getDeclaredMethod("getDischargeAmountScreenOff", new Class[0]);
            this.dischargeScreenOnSinceChargeMethod = statsClass.getDeclaredMethod("getDischargeAmountScreenOnSinceCharge", new Class[0]);
            this.dischargeScreenOffSinceChargeMethod = statsClass.getDeclaredMethod("getDischargeAmountScreenOffSinceCharge", new Class[0]);
            // Methods that accept a long and an int
            this.screenOnTimeMethod = statsClass.getDeclaredMethod("getScreenOnTime", Long.TYPE, Integer.TYPE);
            this.phoneOnTimeMethod = statsClass.getDeclaredMethod("getPhoneOnTime", Long.TYPE, Integer.TYPE);
            this.wifiOnTimeMethod = statsClass.getDeclaredMethod("getWifiOnTime", Long.TYPE, Integer.TYPE);
            statsClass.getDeclaredMethod("getIsOnBattery", new Class[0]);
            this.uidStatsMethod = statsClass.getDeclaredMethod("getUidStats", new Class[0]);
            // Methods that accept an int, a long and an int
            this.screenBrightnessTimeMethod = statsClass.getDeclaredMethod("getScreenBrightnessTime", Integer.TYPE, Long.TYPE, Integer.TYPE);
            this.phoneSignalStrengthTimeMethod = statsClass.getDeclaredMethod("getPhoneSignalStrengthTime", Integer.TYPE, Long.TYPE, Integer.TYPE);
            this.phoneSignalScanningTimeMethod = statsClass.getDeclaredMethod("getPhoneSignalScanningTime", Long.TYPE, Integer.TYPE);
            // Two signatures are tried: a no-argument getRadioDataUptime, then
            // getMobileRadioActiveTime(long, int). If both are missing the failure is swallowed
            // here, so the lookups after it still run; getRadioDataUptime below handles either
            // shape.
            try {
                this.radioDataUptimeMethod = statsClass.getDeclaredMethod("getRadioDataUptime", new Class[0]);
            }
            catch (NoSuchMethodException e1) {
                try {
                    this.radioDataUptimeMethod = statsClass.getDeclaredMethod("getMobileRadioActiveTime", Long.TYPE, Integer.TYPE);
                }
                catch (NoSuchMethodException ex) {}
            }
            this.globalWifiRunningTimeMethod = statsClass.getDeclaredMethod("getGlobalWifiRunningTime", Long.TYPE, Integer.TYPE);
            // Looked up only from API 23 (M). On older releases the field stays null and
            // getWifiActiveTime returns 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.wifiActiveTimeMethod = statsClass.getDeclaredMethod("getWifiActiveTime", Long.TYPE, Integer.TYPE);
            }
            // Looked up only from API 24 (N). wifiControllerActivityMethod gates
            // getCountForMethod, so without it every counter read returns 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.wifiControllerActivityMethod = statsClass.getDeclaredMethod("getWifiControllerActivity", new Class[0]);
                this.updateCpuTimeLockedMethod = statsClass.getDeclaredMethod("updateCpuTimeLocked", new Class[] { Boolean.TYPE, Boolean.TYPE });
            }
        }
        catch (Exception ignored) {}
        // Sits outside the main try, so bluetooth time resolves even when an earlier lookup
        // failed. getBluetoothScanTime is the fallback name, with the same (long, int) signature.
        try {
            this.bluetoothOnTimeMethod = statsClass.getDeclaredMethod("getBluetoothOnTime", Long.TYPE, Integer.TYPE);
        }
        catch (Exception e2) {
            try {
                this.bluetoothOnTimeMethod = statsClass.getDeclaredMethod("getBluetoothScanTime", Long.TYPE, Integer.TYPE);
            }
            catch (Exception ignored) {}
        }
    }
    
    /**
     * A null or failing batteryLevelMethod, or a result that is not an Integer, ends in the empty
     * catch and returns 0.
     */
    public int getBatteryLevel() {
        int level = 0;
        try {
            level = (int)this.batteryLevelMethod.invoke(this.statsObject, new Object[0]);
            return level;
        }
        catch (Exception ex) {}
        return level;
    }
    
    /**
     * Returns 0 without invoking when the method was not resolved. A failed call is logged and
     * also returns 0.
     */
    public long getBluetoothOnTime(final long realtimeUs, final int which) {
        long time = 0L;
        try {
            if (this.bluetoothOnTimeMethod != null) {
                time = (long) this.bluetoothOnTimeMethod.invoke(this.statsObject, new Object[] { realtimeUs, which });
            }
            return time;
        }
        catch (Exception e) {
            Log.d("acme.stats", "Failed getBluetoothOnTime", e);
            return time;
        }
    }

    /**
     * Makes three reflective hops: it gets the controller-activity object from statsObject, calls
     * that object's no-argument method given by name, and then calls getCountLocked(type) on the
     * result. If that result is an array, only element 0 is used. Both inner methods are found
     * with getDeclaredMethod and made accessible. A null at any step returns 0, and any exception
     * is logged with the name and returns 0. For example, getIdleTime(i) calls this with
     * "getIdleTimeCounter".
     */
    public final long getCountForMethod(String name, int type) {
        long count = 0;
        if (this.wifiControllerActivityMethod != null) {
            try {
                Object wifiControllerActivity =
                        this.wifiControllerActivityMethod.invoke(this.statsObject);
                if (wifiControllerActivity != null) {
                    Method method = wifiControllerActivity.getClass()
                            .getDeclaredMethod(name, new Class[]{});
                    method.setAccessible(true);
                    Object countArrays = method.invoke(wifiControllerActivity);
                    if (countArrays != null) {
                        if (countArrays instanceof Object[]) {
                            countArrays = ((Object[]) countArrays)[0];
                        }
                        Method getCountLocked = countArrays.getClass()
                                .getDeclaredMethod("getCountLocked", new Class[]{int.class});
                        getCountLocked.setAccessible(true);
                        count = ((Long) getCountLocked.invoke(countArrays, new Object[]{type})).longValue();
                    }
                }
            } catch (Exception e) {
                Log.d("acme.stats", "Failed "+name, e);
            }
        }
        return count;
    }

    /**
     * Returns 0 when the method was not resolved. The result must be a Long, or the cast throws
     * and 0 comes back after logging.
     */
    public long getTotalTcpBytesReceived(int uid) {
        if (this.totalTcpBytesReceivedMethod == null) {
            return 0;
        }
        try {
            return ((Long)this.totalTcpBytesReceivedMethod.invoke(this.statsObject, uid)).longValue();
        }
        catch (Exception e) {
            Log.d("acme.stats", "Failed getTotalTcpBytesReceived", e);
            return 0;
        }
    }

    /**
     * Has no null check: an unresolved phoneOnTimeMethod throws inside invoke, and the catch
     * returns 0 without logging.
     */
    public long getPhoneOnTime(long realtimeUs, int dataFlags) {
        try {
            return (long)phoneOnTimeMethod.invoke(statsObject, realtimeUs, dataFlags);
        }
        catch (Exception ignored) {
            return 0;
        }
    }

    public long getIdleTime(int i) {
        return getCountForMethod("getIdleTimeCounter", i);
    }

    /**
     * Handles both signatures that attach may resolve. The no-argument call is tried first. If it
     * throws, as a (long, int) method does when called with no arguments, the call is retried with
     * realtimeUs and dataFlags. Only when both fail is the first exception logged. The result is 0
     * in that case and when the method is null.
     */
    public long getRadioDataUptime(long realtimeUs, int dataFlags) {
        long uptime = 0L;
        if(radioDataUptimeMethod != null)
            try {
                uptime = (long)radioDataUptimeMethod.invoke(statsObject);
                return uptime;
            }
            catch (Exception e) {
                try {
                    uptime = (long) radioDataUptimeMethod.invoke(statsObject, realtimeUs, dataFlags);
                }
                catch (Exception e2) {
                    Log.d("acme.stats", "Failed getRadioDataUptime", e);
                    return uptime;
                }
            }
        return uptime;
    }
    /**
     * An unresolved method or any failure gives 0 without logging, and getScreenOffTime relies on
     * that value.
     */
    public long getScreenOnTime(long realtimeUs, int which) {
        try {
            return (long)screenOnTimeMethod.invoke(statsObject,realtimeUs, which);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Returns 0 below API 23, where attach leaves the method null.
     */
    public long getWifiActiveTime(long realtimeUs, final int which) {
        long time = 0L;
        if (this.wifiActiveTimeMethod != null) {
            try {
                time = (long) this.wifiActiveTimeMethod.invoke(this.statsObject, new Object[] { realtimeUs, which });
                return time;
            }
            catch (Exception e) {
                Log.d("acme.stats", "Failed getWifiActiveTime", e);
                return time;
            }
        }
        return time;
    }

    public long getWifiOnTime(long realtimeUs, int which) {
        try {
            return (long) wifiOnTimeMethod.invoke(statsObject, realtimeUs, which);
        } catch (Exception ignored) {
            return 0;
        }
    }
    public long getScreenBrightnessTime(int brightness, long realtimeUs, int which) {
        try {
            return (long)screenBrightnessTimeMethod.invoke(statsObject, brightness, realtimeUs, which);
        }
        catch (Exception ex) {
            Log.d("acme.stats", "Failed getScreenBrightnessTime", ex);
            return 0;
        }
    }
    public long getTotalTcpBytesSent(int uid) {
        if (this.totalTcpBytesSentMethod == null) {
            return 0;
        }
        try {
            return ((Long)this.totalTcpBytesSentMethod.invoke(this.statsObject, uid)).longValue();
        }
        catch (Exception e) {
            Log.d("acme.stats", "Failed getTotalTcpBytesSent", e);
            return 0;
        }
    }


    public long getPhoneSignalScanningTime(long realtimeUs, int dataFlags) {
        try {
            return (long)phoneSignalScanningTimeMethod.invoke(statsObject, realtimeUs, dataFlags);
        } catch (Exception ex) {
            Log.d("acme.stats", "Failed getPhoneSignalScanningTime", ex);
            return 0;
        }
    }
    public long getGlobalWifiRunningTime(long realtimeUs, final int which) {
        long time = 0L;
        if (this.globalWifiRunningTimeMethod != null) {
            try {
                time = (long) this.globalWifiRunningTimeMethod.invoke(this.statsObject, new Object[] { realtimeUs, which });
                return time;
            }
            catch (Exception e) {
                Log.d("acme.stats", "Failed getGlobalWifiRunningTime", e);
                return time;
            }
        }
        return time;
    }

    /**
     * Subtracts the screen-on time from realtimeUs, then divides by 1000 with truncation. For
     * example, realtimeUs 10,000,000 with 4,000,000 on gives 6,000. A failed screen-on lookup
     * counts as 0, which gives realtimeUs / 1000.
     */
    public long getScreenOffTime(long realtimeUs, int which) {
        return (realtimeUs - getScreenOnTime(realtimeUs, which)) / 1000;
    }

    public long getMobileTcpBytesSent(int uid) {
        if (this.mobileTcpBytesSentMethod == null) {
            return 0;
        }
        try {
            return ((Long)this.mobileTcpBytesSentMethod.invoke(this.statsObject, uid)).longValue();
        }
        catch (Exception e) {
            Log.d("acme.stats", "Failed getMobileTcpBytesSent", e);
            return 0;
        }
    }

    /**
     * Follows the same pattern as getBatteryLevel: any failure, including a null method, returns 0
     * without logging.
     */
    public int getDischargeCount() {
        int count = 0;
        try {
            count = (int) this.dischargeCountMethod.invoke(this.statsObject, new Object[0]);
            return count;
        }
        catch (Exception ex) {}
        return count;
    }
    
    public long getPhoneSignalStrengthTime(int signalStrength, long realtimeUs, int dataFlags) {
        try {
            return (long)phoneSignalStrengthTimeMethod.invoke(statsObject, signalStrength, realtimeUs, dataFlags);
        }
        catch (Exception ignored) {
            return 0;
        }
    }
    /**
     * The (long) cast unboxes the result, so a return that is not a Long throws
     * ClassCastException, which is logged and gives 0.
     */
    public long getMobileTcpBytesReceived(final int uid) {
        if (this.mobileTcpBytesReceivedMethod == null) {
            return 0L;
        }

        try {
            return (long) this.mobileTcpBytesReceivedMethod.invoke(this.statsObject, new Object[] { uid });
        }
        catch (Exception e) {
            Log.d("acme.stats", "Failed getMobileTcpBytesReceived", e);
            return 0L;
        }
    }
}
