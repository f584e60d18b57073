/*
 * Stand-in for the device's hidden battery-stats object, com.android.internal.os.BatteryStatsImpl,
 * which android-all SDK 35 no longer has. It only holds the figures given to its public fields and
 * answers the methods that ccc71.powerstats.*Reader and ccc71.powerstats.BatteryStats look up by
 * reflection (declared on each class, as the readers require). It travels as the framework object
 * does: marshalled by writeToParcel and rebuilt by CREATOR. On a device the framework's own class is
 * found first.
 */
package com.android.internal.os;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BatteryStatsImpl implements Parcelable, Serializable {
    public long batteryRealtime, batteryUptime, screenOnTime, phoneOnTime, wifiOnTime;
    public long globalWifiRunningTime, wifiActiveTime, bluetoothOnTime, phoneSignalScanningTime;
    public int dischargeScreenOn, dischargeScreenOff, dischargeScreenOnSinceCharge, dischargeScreenOffSinceCharge;
    public long[] screenBrightnessTimes = new long[5];
    public long[] phoneSignalStrengthTimes = new long[5];
    public ControllerActivityCounter wifiActivity = new ControllerActivityCounter();
    public Map<Integer, Uid> uids = new HashMap<>();

    /**
     * Each getter here ignores its time and which arguments and returns the stored figure, where
     * the framework class computes the time up to that moment for the chosen stats period.
     */
    public long computeBatteryRealtime(long curTime, int which) { return batteryRealtime; }
    public long computeBatteryUptime(long curTime, int which) { return batteryUptime; }
    public long getAwakeTimeBattery() { return batteryUptime; }
    public long getAwakeTimePlugged() { return 0; }
    public int getDischargeAmountScreenOn() { return dischargeScreenOn; }
    public int getDischargeAmountScreenOff() { return dischargeScreenOff; }
    public int getDischargeAmountScreenOnSinceCharge() { return dischargeScreenOnSinceCharge; }
    public int getDischargeAmountScreenOffSinceCharge() { return dischargeScreenOffSinceCharge; }
    public long getScreenOnTime(long elapsedRealtimeUs, int which) { return screenOnTime; }
    public long getPhoneOnTime(long elapsedRealtimeUs, int which) { return phoneOnTime; }
    public long getWifiOnTime(long elapsedRealtimeUs, int which) { return wifiOnTime; }
    /**
     * Fixed at true here; the framework class reports whether the device is unplugged.
     */
    public boolean getIsOnBattery() { return true; }

    public SparseArray<Uid> getUidStats() {
        SparseArray<Uid> result = new SparseArray<>();
        for (Uid u : uids.values()) result.put(u.uid, u);
        return result;
    }

    public long getScreenBrightnessTime(int bin, long elapsedRealtimeUs, int which) { return screenBrightnessTimes[bin]; }
    public long getPhoneSignalStrengthTime(int bin, long elapsedRealtimeUs, int which) { return phoneSignalStrengthTimes[bin]; }
    public long getPhoneSignalScanningTime(long elapsedRealtimeUs, int which) { return phoneSignalScanningTime; }
    public long getGlobalWifiRunningTime(long elapsedRealtimeUs, int which) { return globalWifiRunningTime; }
    public long getWifiActiveTime(long elapsedRealtimeUs, int which) { return wifiActiveTime; }
    public ControllerActivityCounter getWifiControllerActivity() { return wifiActivity; }
    /**
     * Empty here; the framework class refreshes per-uid CPU times.
     */
    public void updateCpuTimeLocked(boolean onBattery, boolean onBatteryScreenOff) {}
    public long getBluetoothOnTime(long elapsedRealtimeUs, int which) { return bluetoothOnTime; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes as one serialized value, read back by CREATOR, where the framework
        // class writes its fields one by one.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new Parcelable.Creator<BatteryStatsImpl>() {
        @Override
        public BatteryStatsImpl createFromParcel(Parcel source) {
            return (BatteryStatsImpl) source.readSerializable();
        }

        @Override
        public BatteryStatsImpl[] newArray(int size) {
            return new BatteryStatsImpl[size];
        }
    };

    /** A timer: a total time in microseconds and a count. */
    public static class Timer implements Serializable {
        public long totalTime;
        public int count;

        public Timer(long totalTime, int count) {
            this.totalTime = totalTime;
            this.count = count;
        }

        public int getCountLocked(int which) { return count; }
        public long getTotalTimeLocked(long elapsedRealtimeUs, int which) { return totalTime; }
    }

    public static class Counter implements Serializable {
        public long count;

        public long getCountLocked(int which) { return count; }
    }

    /** Wi-Fi controller times in milliseconds. */
    public static class ControllerActivityCounter implements Serializable {
        public Counter idle = new Counter(), rx = new Counter();
        public Counter[] tx = { new Counter() };

        public Counter getIdleTimeCounter() { return idle; }
        public Counter getRxTimeCounter() { return rx; }
        public Counter[] getTxTimeCounters() { return tx; }
    }

    public static class Uid implements Serializable {
        public int uid;
        public long wifiRunningTime, wifiScanTime, userCpuTimeUs, systemCpuTimeUs;
        public Timer foregroundActivityTimer = new Timer(0, 0);
        public Map<String, Proc> processStats = new HashMap<>();
        public Map<String, Wakelock> wakelockStats = new HashMap<>();
        public Map<Integer, Sensor> sensorStats = new HashMap<>();

        public Uid(int uid) {
            this.uid = uid;
        }

        public Map<String, Proc> getProcessStats() { return processStats; }
        public int getUid() { return uid; }
        public long getWifiRunningTime(long elapsedRealtimeUs, int which) { return wifiRunningTime; }
        public Map<Integer, Sensor> getSensorStats() { return sensorStats; }
        public Map<String, Wakelock> getWakelockStats() { return wakelockStats; }
        public long getWifiScanTime(long elapsedRealtimeUs, int which) { return wifiScanTime; }
        public Timer getForegroundActivityTimer() { return foregroundActivityTimer; }
        /**
         * Always 0 here, unlike the framework class, which returns the time spent at that CPU
         * speed step.
         */
        public long getTimeAtCpuSpeed(int cluster, int step, int which) { return 0; }
        public long getUserCpuTimeUs(int which) { return userCpuTimeUs; }
        public long getSystemCpuTimeUs(int which) { return systemCpuTimeUs; }
    }

    /** Process times in milliseconds. */
    public static class Proc implements Serializable {
        public long userTime, systemTime;
        public int starts;

        public Proc(long userTime, long systemTime, int starts) {
            this.userTime = userTime;
            this.systemTime = systemTime;
            this.starts = starts;
        }

        public long getUserTime(int which) { return userTime; }
        public long getSystemTime(int which) { return systemTime; }
        public int getStarts(int which) { return starts; }
    }

    public static class Wakelock implements Serializable {
        public Timer partial;

        public Wakelock(Timer partial) {
            this.partial = partial;
        }

        /**
         * Only type 0, the partial wake lock, gives a timer here; the framework class can also
         * give full, window and draw timers.
         */
        public Timer getWakeTime(int type) { return type == 0 ? partial : null; }
    }

    public static class Sensor implements Serializable {
        public int handle;
        public Timer timer;

        public Sensor(int handle, Timer timer) {
            this.handle = handle;
            this.timer = timer;
        }

        public int getHandle() { return handle; }
        public Timer getSensorTime() { return timer; }
    }
}
