package ccc71.powerstats;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.battery.StringResources;
import lib3c.battery.utils.ccc71_bs_wl;
import lib3c.battery.utils.ccc71_bs_wl_details;

/**
 * One sample of the battery statistics, from one of three sources: the hidden framework
 * battery-stats object (BATTERY_STATS granted), the usage statistics (without it), or a stats.refs
 * file written by BatteryStatsFragment.saveStats. A sample is never refreshed in place: load() only
 * fills an empty one, so a sample kept as a reference stays as it was taken.
 * <p>
 * Times passed in and returned are in microseconds, except getIdleTime and getCellStandbyTime (ms).
 * Charges are power (mA) × time (ms) / 3600, a thousand times mAh. App rows put background work (CPU
 * and wakelocks, the "active" details) in duration, count and the secondary value, and use of the
 * device (foreground time, Wi-Fi, GPS and sensors) in lastTime, activationCount and the primary
 * value.
 */
public class BatteryStats {
    public Object statsImpl;
    public Context context;
    public Map<String, UsageStats> usageMap;
    public long startTime;
    public long endTime;
    /** The stats.refs file to read, or null for a live sample. */
    public final String fileName;
    /** Start of the usage interval in ms of wall time; -1 for the last boot. */
    public final long since;
    public boolean usageAccess;
    /** Battery drop in % at the time a live usage sample was taken. */
    public int usageDrop;
    public long usageForeground;
    public final BatteryStatsReader reader = new BatteryStatsReader();

    public BatteryStats(Context ctx, String fileOrNull, long since) {
        context = ctx;
        fileName = fileOrNull;
        this.since = since;
        reader.attach(null, ctx);
        if (fileOrNull == null) {
            if (ctx.checkCallingOrSelfPermission(Manifest.permission.BATTERY_STATS) == PackageManager.PERMISSION_GRANTED) {
                load();
            }
            // Without the permission, or when the framework gives no stats, usage stats stand in.
            if (statsImpl == null) {
                loadUsage();
            }
        }
    }

    /**
     * Fills an empty sample from its file or from the battery-stats service. Returns false when the
     * sample already holds data or nothing could be read.
     */
    public boolean load() {
        if (statsImpl != null || usageMap != null) {
            return false;
        }
        try {
            if (fileName != null) {
                readFile();
            } else {
                IBinder binder = (IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "batterystats");
                Object service = Class.forName("com.android.internal.app.IBatteryStats$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
                byte[] data = (byte[]) service.getClass().getMethod("getStatistics").invoke(service);
                statsImpl = unmarshallImpl(data);
            }
        } catch (Exception e) {
            Log.w("3c.stats", "Failed to load battery stats " + (fileName != null ? fileName : ""), e);
            statsImpl = null;
            usageMap = null;
        }
        if (statsImpl != null) {
            reader.attach(statsImpl, context);
        }
        return statsImpl != null || usageMap != null;
    }

    public final Object unmarshallImpl(byte[] data) throws Exception {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            Class<?> implClass = context.getClassLoader().loadClass("com.android.internal.os.BatteryStatsImpl");
            return ((Parcelable.Creator<?>) implClass.getField("CREATOR").get(null)).createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Reads the two formats of saveStats: "%08x" 0 and a marshalled stats object, or "%08x" 1, the
     * interval as two "%016x", then per package the name and a marshalled UsageStats, each after
     * its "%08x" byte length.
     */
    public final void readFile() throws Exception {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)))) {
            if (readHex(in, 8) == 0) {
                ByteArrayOutputStream rest = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) rest.write(buffer, 0, n);
                statsImpl = unmarshallImpl(rest.toByteArray());
                return;
            }
            startTime = readHex(in, 16);
            endTime = readHex(in, 16);
            HashMap<String, UsageStats> map = new HashMap<>();
            while (true) {
                byte[] name;
                try {
                    name = new byte[(int) readHex(in, 8)];
                } catch (EOFException end) {
                    break;
                }
                in.readFully(name);
                byte[] data = new byte[(int) readHex(in, 8)];
                in.readFully(data);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                map.put(new String(name), UsageStats.CREATOR.createFromParcel(parcel));
                parcel.recycle();
            }
            usageMap = map;
            usageAccess = true;
            for (UsageStats us : map.values()) usageForeground += us.getTotalTimeInForeground();
        }
    }

    public static long readHex(DataInputStream in, int digits) throws Exception {
        byte[] text = new byte[digits];
        in.readFully(text);
        return Long.parseLong(new String(text), 16);
    }

    public final void loadUsage() {
        endTime = System.currentTimeMillis();
        startTime = since >= 0 ? since : endTime - SystemClock.elapsedRealtime();
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = ops != null ? ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) : AppOpsManager.MODE_DEFAULT;
        usageAccess = mode == AppOpsManager.MODE_DEFAULT
                ? context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED
                : mode == AppOpsManager.MODE_ALLOWED;
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        usageMap = usm != null ? usm.queryAndAggregateUsageStats(startTime, endTime) : new HashMap<>();
        for (UsageStats us : usageMap.values()) usageForeground += us.getTotalTimeInForeground();
        // Usage stats hold no battery history: the drop is read from the level, as since a full charge.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0) > 0) {
            usageDrop = 100 - battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 100) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        }
    }

    /** False when there are neither framework stats nor usage access: the permission view is shown. */
    public boolean isAvailable() {
        return statsImpl != null || (usageMap != null && usageAccess);
    }

    public boolean isUsage() {
        return statsImpl == null && usageMap != null;
    }

    /** Battery time covered by this sample. A which of -1 (since reference) counts as DEFAULT_FLAGS. */
    public long timeSince(long nowUs, int which) {
        return getBatteryRealtime(nowUs, which < 0 ? StatsConstants.DEFAULT_FLAGS : which);
    }

    public final long call(Method method, Object target, Object... args) {
        Object result = callObject(method, target, args);
        return result instanceof Number ? ((Number) result).longValue() : 0;
    }

    public final Object callObject(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    public final double power(String name) {
        return reader.profile.getAveragePower(name);
    }

    // Discharge in %: screen on and screen off parts, since unplugged (Charge) or since charged (Level)
    public int getBaseCharge() {
        return (int) call(reader.dischargeScreenOnMethod, statsImpl);
    }

    public int getCurrentCharge() {
        return isUsage() ? usageDrop : (int) call(reader.dischargeScreenOffMethod, statsImpl);
    }

    public int getBaseLevel() {
        return (int) call(reader.dischargeScreenOnSinceChargeMethod, statsImpl);
    }

    public int getCurrentLevel() {
        return isUsage() ? usageDrop : (int) call(reader.dischargeScreenOffSinceChargeMethod, statsImpl);
    }

    public long getBatteryRealtime(long timeUs, int which) {
        if (isUsage()) {
            return (endTime - startTime) * 1000;
        }
        return call(reader.computeRealtimeMethod, statsImpl, timeUs, which);
    }

    /** For usage stats, the time apps were in the foreground stands for both awake and screen time. */
    public long getAwakeTime(long timeUs, int which) {
        if (isUsage()) {
            return usageForeground * 1000;
        }
        return call(reader.computeUptimeMethod, statsImpl, timeUs, which);
    }

    public long getScreenOnTime(long timeUs, int which) {
        if (isUsage()) {
            return usageForeground * 1000;
        }
        return reader.getScreenOnTime(timeUs, which);
    }

    public long getWifiTime(long timeUs, int which) {
        return reader.getWifiOnTime(timeUs, which);
    }

    /** Used when Wi-Fi was on the whole time: the time it was active, or running. */
    public long getWifiTimeFallback(long timeUs, int which) {
        if (reader.wifiActiveTimeMethod != null) {
            return reader.getWifiActiveTime(timeUs, which);
        }
        return reader.getGlobalWifiRunningTime(timeUs, which);
    }

    public long getBluetoothTime(long timeUs, int which) {
        return reader.getBluetoothOnTime(timeUs, which);
    }

    /** The screen charge: screen on, plus each brightness bin at its share of full brightness. */
    public double getScreenCharge(long timeUs, int which) {
        double charge = getScreenOnTime(timeUs, which) / 1000d * power("screen.on");
        double full = power("screen.full");
        for (int bin = 0; bin < 5; bin++) {
            charge += getScreenBrightnessTime(bin, timeUs, which) / 1000d * full * (bin + 0.5d) / 5;
        }
        return charge / 3600;
    }

    public double getBluetoothCharge(long timeUs, int which) {
        return getBluetoothTime(timeUs, which) / 1000d * power("bluetooth.on") / 3600;
    }

    /** Time with the screen off, in ms, at the sample's own battery time timeUs. */
    public long getIdleTime(long timeUs, int which) {
        return (timeUs - getScreenOnTime(timeUs, which)) / 1000;
    }

    public double getIdleCharge(long timeUs, int which) {
        return getIdleTime(timeUs, which) * power("cpu.idle") / 3600;
    }

    public long getVoiceCallTime(long timeUs, int which) {
        return reader.getPhoneOnTime(timeUs, which);
    }

    public double getVoiceCallCharge(long timeUs, int which) {
        return getVoiceCallTime(timeUs, which) / 1000d * power("radio.active") / 3600;
    }

    /** Time on each signal strength, in ms. */
    public long getCellStandbyTime(long timeUs, int which) {
        long time = 0;
        for (int bin = 0; bin < 5; bin++) {
            time += reader.getPhoneSignalStrengthTime(bin, timeUs, which) / 1000;
        }
        return time;
    }

    public double getCellStandbyCharge(long timeUs, int which) {
        double charge = reader.getPhoneSignalScanningTime(timeUs, which) / 1000d * power("radio.scanning");
        for (int bin = 0; bin < 5; bin++) {
            charge += reader.getPhoneSignalStrengthTime(bin, timeUs, which) / 1000d * reader.profile.getAveragePowerAtLevel("radio.on", bin);
        }
        return charge / 3600;
    }

    public double getWifiCharge(long timeUs, int which) {
        return getWifiTime(timeUs, which) / 1000d * power("wifi.on") / 3600;
    }

    public long getScreenBrightnessTime(int bin, long timeUs, int which) {
        return reader.getScreenBrightnessTime(bin, timeUs, which);
    }

    public long getCounter(String counterMethod, int which) {
        return reader.getCountForMethod(counterMethod, which);
    }

    /** One row per uid, or per package for usage stats. */
    @SuppressWarnings("unchecked")
    public ArrayList<ccc71_bs_wl> getAppStats(Context ctx, int flags, int which) {
        ArrayList<ccc71_bs_wl> rows = new ArrayList<>();
        if (isUsage()) {
            double cpu = power("cpu.active");
            for (Map.Entry<String, UsageStats> entry : usageMap.entrySet()) {
                long foreground = entry.getValue().getTotalTimeInForeground();
                long background = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? entry.getValue().getTotalTimeForegroundServiceUsed() : 0;
                // Usage rows have no uid: each gets its own negative id, so that they merge by name.
                ccc71_bs_wl row = new ccc71_bs_wl(-1000 - rows.size(), entry.getKey(), background, foreground, 0, 0);
                row.setPrimaryValue(foreground * cpu / 3600);
                row.setSecondaryValue(background * cpu / 3600);
                rows.add(row);
            }
            return rows;
        }
        Object uids = callObject(reader.uidStatsMethod, statsImpl);
        Collection<Object> list = new ArrayList<>();
        if (uids instanceof SparseArray) {
            for (int i = 0; i < ((SparseArray<?>) uids).size(); i++) list.add(((SparseArray<?>) uids).valueAt(i));
        } else if (uids instanceof Map) {
            list = ((Map<Object, Object>) uids).values();
        }
        long now = SystemClock.elapsedRealtime() * 1000;
        UidReader uidReader = new UidReader();
        ProcessReader procReader = new ProcessReader();
        TimerReader timerReader = new TimerReader();
        TimerReader foregroundReader = new TimerReader();
        SensorReader sensorReader = new SensorReader();
        for (Object uid : list) {
            uidReader.setStats(uid);
            ccc71_bs_wl row = new ccc71_bs_wl();
            row.setUid((int) call(uidReader.uidMethod, uid));
            Map<String, Object> procs = (Map<String, Object>) callObject(uidReader.processStatsMethod, uid);
            if (procs == null) procs = Collections.emptyMap();

            // background: CPU at the uid's average power over the speed steps, and partial wakelocks
            double cpuPower = cpuAveragePower(uidReader, procReader, procs.values(), which);
            long cpuTime = (uidReader.getUserCpuTime(which) + uidReader.getSystemCpuTime(which)) / 1000;
            long procTime = 0;
            long mainTime = -1;
            for (Map.Entry<String, Object> proc : procs.entrySet()) {
                procReader.setStats(proc.getValue());
                long time = call(procReader.userTimeMethod, proc.getValue(), which) + call(procReader.systemTimeMethod, proc.getValue(), which);
                int starts = (int) call(procReader.startsMethod, proc.getValue(), which);
                procTime += time;
                row.setCount(row.getCount() + starts);
                // the row is named after its busiest process
                if (time > mainTime) {
                    mainTime = time;
                    row.setName(proc.getKey());
                }
                addDetail(row, true, proc.getKey(), time, starts, time * cpuPower / 3600);
            }
            if (cpuTime == 0) cpuTime = procTime;
            row.setDuration(cpuTime);
            row.setSecondaryValue(cpuTime * cpuPower / 3600);
            Map<String, Object> wakelocks = (Map<String, Object>) callObject(uidReader.wakelockStatsMethod, uid);
            if (wakelocks != null) {
                for (Map.Entry<String, Object> wakelock : wakelocks.entrySet()) {
                    try {
                        timerReader.setTimer(wakelock.getValue().getClass().getMethod("getWakeTime", int.class).invoke(wakelock.getValue(), 0));
                    } catch (Exception e) {
                        continue;
                    }
                    if (!timerReader.isReady()) continue;
                    long time = timerReader.getTotalTime(now, which) / 1000;
                    double charge = time * power("cpu.awake") / 3600;
                    row.setSecondaryValue(row.getSecondaryValue() + charge);
                    addDetail(row, true, wakelock.getKey(), time, (int) call(timerReader.countLockedMethod, timerReader.timer, which), charge);
                }
            }

            // device use: foreground time, Wi-Fi, GPS and sensors
            foregroundReader.setTimer(callObject(uidReader.foregroundActivityTimerMethod, uid));
            if (foregroundReader.isReady()) {
                row.setLastTime(foregroundReader.getTotalTime(now, which) / 1000);
                row.setActivationCount((int) call(foregroundReader.countLockedMethod, foregroundReader.timer, which));
            }
            long wifi = call(uidReader.wifiRunningTimeMethod, uid, now, which) / 1000;
            long scan = uidReader.getWifiScanTime(now, which) / 1000;
            double primary = addDetail(row, false, ctx.getString(StringResources.label_wifi), wifi, 0, wifi * power("wifi.on") / 3600);
            primary += addDetail(row, false, ctx.getString(StringResources.label_wifi_scans), scan, 0, scan * power("wifi.scan") / 3600);
            Map<Integer, ?> sensors = uidReader.getSensorStats();
            if (sensors != null) {
                for (Object sensor : sensors.values()) {
                    sensorReader.setTimer(sensor);
                    int handle = sensorReader.getHandle();
                    long time = sensorReader.getSensorTime(now, which) / 1000;
                    Sensor device = handle == -10000 ? null : findSensor(ctx, handle);
                    String name = handle == -10000 ? ctx.getString(StringResources.label_gps) : device != null ? device.getName() : "sensor " + handle;
                    double sensorPower = handle == -10000 ? power("gps.on") : device != null ? device.getPower() : 0;
                    primary += addDetail(row, false, name, time, 0, time * sensorPower / 3600);
                }
            }
            row.setPrimaryValue(primary);
            rows.add(row);
        }
        return rows;
    }

    /** Adds a detail when it took any time or charge, and returns its charge. */
    public static double addDetail(ccc71_bs_wl row, boolean active, String name, long time, int count, double charge) {
        if (time > 0 || charge > 0) {
            row.m_details.add(new ccc71_bs_wl_details(active, name, time, count, charge));
        }
        return charge;
    }

    /** Average CPU power of a uid, weighted by its time at each speed step; cpu.active without steps. */
    public final double cpuAveragePower(UidReader uidReader, ProcessReader procReader, Collection<Object> procs, int which) {
        PowerProfileReader profile = reader.profile;
        double time = 0;
        double charge = 0;
        for (int cluster = 0, clusters = profile.getCpuClusters(); cluster < clusters; cluster++) {
            for (int step = 0, steps = profile.getSpeedSteps(cluster); step < steps; step++) {
                long t = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    t = uidReader.getTimeAtCpuSpeed(cluster, step, which);
                } else {
                    for (Object proc : procs) {
                        procReader.setStats(proc);
                        t += procReader.getTimeAtCpuSpeedStep(step, which);
                    }
                }
                time += t;
                charge += t * profile.getCpuAveragePower(cluster, step);
            }
        }
        return time > 0 ? charge / time : power("cpu.active");
    }

    public static Sensor findSensor(Context ctx, int handle) {
        try {
            SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
            Method getHandle = Sensor.class.getMethod("getHandle");
            for (Sensor sensor : sm.getSensorList(Sensor.TYPE_ALL)) {
                if ((int) getHandle.invoke(sensor) == handle) return sensor;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // The same quantities under the names lib3c_stats_service uses
    public int getChargedAmount() { return getBaseCharge(); }
    public int getChargedExtraAmount() { return getCurrentCharge(); }
    public int getUnpluggedAmount() { return getBaseLevel(); }
    public int getUnpluggedExtraAmount() { return getCurrentLevel(); }
    public long computeChargingTime(long timeUs, int which) { return getBatteryRealtime(timeUs, which); }
    public long computeUptime(long timeUs, int which) { return getAwakeTime(timeUs, which); }
    public long computeRealtime(long timeUs, int which) { return getScreenOnTime(timeUs, which); }
    public long getForegroundTime(long timeUs, int which) { return getWifiTime(timeUs, which); }
    public long getWakeTime(long timeUs, int which) { return getWifiTimeFallback(timeUs, which); }
    public long getUidTime(long timeUs, int which) { return getBluetoothTime(timeUs, which); }
    public double getCpuPower(long timeUs, int which) { return getScreenCharge(timeUs, which); }
    public double getRadioPower(long timeUs, int which) { return getBluetoothCharge(timeUs, which); }
    public double getPhoneIdlePower(long timeUs, int which) { return getIdleCharge(timeUs, which); }
    public long getPhoneIdleTime(long timeUs, int which) { return getIdleTime(timeUs, which); }
    public double getPhonePower(long timeUs, int which) { return getVoiceCallCharge(timeUs, which); }
    public long getPhoneOnTime(long timeUs, int which) { return getVoiceCallTime(timeUs, which); }
    public double getCellStandbyPower(long timeUs, int which) { return getCellStandbyCharge(timeUs, which); }
    public ArrayList<ccc71_bs_wl> getUidStats(Context ctx, int flags, int which) { return getAppStats(ctx, flags, which); }
    public double getScreenPower(long timeUs, int which) { return getWifiCharge(timeUs, which); }
}
