/*
 * Builds a per-app power usage report from battery statistics and returns it to bound clients over
 * a Messenger. A client sends a message with what 1, whose arg1 packs a selector in its upper bits
 * and a sort order in its low byte, and whose arg2 carries a percentage. The handler calls
 * collectStats, which merges system rows (idle, voice calls, cell standby) with per-uid rows, then
 * sums, sorts and filters them into a lib3c_apps_stats. That report is written to a Parcel and
 * marshalled to bytes, then sent as a size message (what 2) followed by 1024-byte chunks (what 3),
 * with what 4 signalling failure.
 */
package lib3c.battery;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import ccc71.bs.R;
import app.battery.AppPowerInfo;
import ccc71.powerstats.BatteryStats;
import ccc71.powerstats.PowerProfileReader;
import ccc71.powerstats.StatsConstants;

import java.util.ArrayList;
import java.util.Collections;

import lib3c.battery.utils.ccc71_bs_wl;

/**
 * A service which collects statistics and sends them back to bound clients.
 */
@SuppressLint("Registered")
public class lib3c_stats_service extends Service {
    /**
     * Created lazily in onBind and cleared in onUnbind, so a bind after an unbind gets a new
     * handler.
     */
    public Messenger messenger;

    @SuppressWarnings("deprecation")
    public static lib3c_apps_stats collectStats(Context ctx, int uid, int order, int min_percent) {
        lib3c_apps_stats apps_report = new lib3c_apps_stats();

        BatteryStats bsInfo = new BatteryStats(ctx, null, -1L);

        // When uid equals DEFAULT_FLAGS the charged amounts are summed, otherwise the unplugged
        // ones; this sum later becomes the capacity divisor.
        if (uid == StatsConstants.DEFAULT_FLAGS) {
            apps_report.version = bsInfo.getChargedAmount();
            apps_report.version += bsInfo.getChargedExtraAmount();
        } else {
            apps_report.version = bsInfo.getUnpluggedAmount();
            apps_report.version += bsInfo.getUnpluggedExtraAmount();
        }
        // elapsedRealtime is in milliseconds, so multiplying by 1000 gives microseconds, e.g. 5000
        // ms becomes 5,000,000; this is the reference time passed to computeChargingTime.
        apps_report.timeScreenOn = SystemClock.elapsedRealtime() * 1000;
        apps_report.timeCharging = bsInfo.computeChargingTime(apps_report.timeScreenOn, uid);
        apps_report.timeUptime = bsInfo.computeUptime(apps_report.timeScreenOn, uid) / 1000;
        apps_report.timeRealtime = bsInfo.computeRealtime(apps_report.timeCharging, uid) / 1000;
        apps_report.timeForeground = bsInfo.getForegroundTime(apps_report.timeCharging, uid) / 1000;
        apps_report.wakeTimeA = bsInfo.getWakeTime(apps_report.timeCharging, uid) / 1000;

        apps_report.wakeCountB = bsInfo.getCounter("getIdleTimeCounter", uid) / 1000;
        apps_report.wakeTimeB = bsInfo.getCounter("getRxTimeCounter", uid) / 1000;
        apps_report.wakeCountA = bsInfo.getCounter("getRxTimeCounter", uid) / 1000;
        // The two sides are scaled differently, by 1000 and by 1,000,000; e.g. timeForeground
        // 5,000,000 gives 5000 and timeCharging 3,000,000,000 gives 3000, so 5000 >= 3000 and the
        // foreground time is replaced with wakeTimeA.
        if (apps_report.timeForeground / 1000 >= apps_report.timeCharging / 1000000) {
            apps_report.timeForeground = apps_report.wakeTimeA;
        }

        apps_report.uid = bsInfo.getUidTime(apps_report.timeCharging, uid) / 1000;

        apps_report.powerCpu = bsInfo.getCpuPower(apps_report.timeCharging, uid);
        apps_report.powerRadio = bsInfo.getRadioPower(apps_report.timeCharging, uid);

        // NaN components are skipped so that one unavailable value does not turn the whole running
        // sum into NaN.
        double otherPower = 0.0f;
        if (!Double.isNaN(apps_report.powerCpu))
            otherPower += apps_report.powerCpu;
        if (!Double.isNaN(apps_report.powerRadio))
            otherPower += apps_report.powerRadio;

        TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // hasPhone is false when there is no telephony service or its phone type is NONE; it picks
        // the idle label and decides whether the voice call and cell standby rows exist.
        boolean hasPhone = (telephony != null && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        double phoneIdlePower = bsInfo.getPhoneIdlePower(apps_report.timeCharging, uid);
        long duration = bsInfo.getPhoneIdleTime(apps_report.timeCharging, uid);
        // The system rows use ids -1, -2 and -3; a per-uid row with a matching uid is merged into
        // them by the loop below. Idle and standby power go in the secondary value, voice call
        // power in the primary value.
        ccc71_bs_wl phoneIdle = new ccc71_bs_wl(-1, (hasPhone ? ctx.getString(R.string.text_phone_idle) : ctx.getString(R.string.text_device_idle)), duration, 0L, 0, 0);
        phoneIdle.setSecondaryValue(phoneIdlePower);

        ArrayList<ccc71_bs_wl> stats = new ArrayList<>();
        stats.add(phoneIdle);

        ccc71_bs_wl voiceCalls = null;
        ccc71_bs_wl cellStandby = null;
        if (hasPhone) {
            // add phone power
            double phonePower = bsInfo.getPhonePower(apps_report.timeCharging, uid);
            duration = bsInfo.getPhoneOnTime(apps_report.timeCharging, uid);
            // Unlike the other system rows, voice call time goes in the fourth constructor
            // argument and is divided by 1000 first.
            voiceCalls = new ccc71_bs_wl(-2, ctx.getString(R.string.text_voice_calls), 0L, duration / 1000, 0, 0);
            voiceCalls.setPrimaryValue(phonePower);
            stats.add(voiceCalls);

            // add cell standby
            double standbyPower = bsInfo.getCellStandbyPower(apps_report.timeCharging, uid);
            duration = bsInfo.getCellStandbyTime(apps_report.timeCharging, uid);
            cellStandby = new ccc71_bs_wl(-3, ctx.getString(R.string.text_cell_standby), duration, 0L, 0, 0);
            cellStandby.setSecondaryValue(standbyPower);
            stats.add(cellStandby);
        }

        ArrayList<ccc71_bs_wl> list = bsInfo.getUidStats(ctx, 0, uid);
        for (int i = 0; i < list.size(); i++) {
            ccc71_bs_wl s = list.get(i);
            String name = s.getUidName(ctx);
            String uid_name = name;
            // Name fallback chain: the package name from the uid info, else getUidName, else the
            // row's own name when the result is null, the bare numeric uid or the literal "UID".
            if (s.getUidInfo() != null)
                uid_name = s.getUidInfo().uidNamePackage;
            if (uid_name == null || uid_name.length() == 0)
                uid_name = name;
            if (uid_name == null || uid_name.equals(String.valueOf(s.getUid())) || uid_name.equals("UID"))
                uid_name = s.getName();
            if (uid_name != null) {
                // Anything from the first slash on is dropped, e.g. "com.example/.Worker" becomes
                // "com.example".
                int index = uid_name.indexOf('/');
                if (index != -1) {
                    uid_name = uid_name.substring(0, index);
                }
            } else {
                // When every fallback is null the uid itself names the row, e.g. uid 1234 gives
                // "unknown-uid-1234".
                uid_name = "unknown-uid-" + s.getUid();
            }
            s.setName(uid_name);

            boolean found = false;
            // The first existing row with the same uid or the same name absorbs this one via
            // accumulate; only rows that match neither are appended, so duplicates collapse into
            // the earliest entry.
            for (int it = 0; it < stats.size(); it++) {
                ccc71_bs_wl ws = stats.get(it);
                if (s.getUid() == ws.getUid()) {
                    ws.accumulate(s);
                    found = true;
                    break;
                }
                if (s.getName().equals(ws.getName())) {
                    ws.accumulate(s);
                    found = true;
                    break;
                }
            }
            if (!found) stats.add(s);
        }

        apps_report.powerScreen = bsInfo.getScreenPower(apps_report.timeCharging, uid);
        if (!Double.isNaN(apps_report.powerScreen))
            otherPower += apps_report.powerScreen;

        int count;
        // Every row, system rows included, adds both its primary and secondary values, again
        // skipping NaN.
        for (count = 0; count < stats.size(); count++) {
            if (!Double.isNaN(stats.get(count).getPrimaryValue()))
                otherPower += stats.get(count).getPrimaryValue();
            if (!Double.isNaN(stats.get(count).getSecondaryValue()))
                otherPower += stats.get(count).getSecondaryValue();
        }
        otherPower /= 1000;

        // Capacity uses integer arithmetic, e.g. version 3000 and min_percent 50 give 1500, so
        // powerTotal is otherPower / 1500. Because otherPower is a double, a zero capacity yields
        // Infinity or NaN rather than an exception, and the check below then replaces that value.
        long battery_capacity = apps_report.version * min_percent / 100;
        apps_report.powerTotal = otherPower / battery_capacity;
        if (battery_capacity <= 0) {
            apps_report.powerTotal = Math.abs((float) otherPower / 1);
        }

        apps_report.powerOther = otherPower;

        Collections.sort(stats, new ccc71_bs_wl.SortComparator(apps_report.powerTotal, order));
        count = stats.size();
        for (int i = 0; i < count; i++) {
            ccc71_bs_wl s = stats.get(i);

            // skip entries below the threshold of the selected order
            if (order == 2 && s.getLastTime() < 1000)
                continue;
            if (order == 1 && s.getDuration() < 1000)
                continue;
            // Order 3 drops a row only when its last plus extra time is under 1000 and its power
            // relative to powerTotal is also under 1000; order values other than 1, 2 and 3 filter
            // nothing here.
            if (order == 3 && s.getLastTime() + s.getExtraTime() < 1000 && (s.getPrimaryValue() + s.getSecondaryValue()) / apps_report.powerTotal < 1000)
                continue;

            AppPowerInfo api = new AppPowerInfo();
            api.stats = s;
            // Reference comparison identifies the three system rows; for these and for unknown
            // packages, api.uid holds the drawable resource id rather than a real uid.
            if (s == cellStandby) {
                api.uid = R.drawable.ic_settings_cell_standby;
                api.icon = loadIcon(ctx, R.drawable.ic_settings_cell_standby);
            } else if (s == phoneIdle) {
                api.uid = R.drawable.ic_settings_phone_idle;
                api.icon = loadIcon(ctx, R.drawable.ic_settings_phone_idle);
            } else if (s == voiceCalls) {
                api.uid = R.drawable.ic_settings_voice_calls;
                api.icon = loadIcon(ctx, R.drawable.ic_settings_voice_calls);
            } else {
                // The name is looked up as a package. If found, the name becomes the app label and
                // packageName keeps the package name. If not, the kernel icon is used with a null packageName.
                try {
                    PackageManager pm = ctx.getPackageManager();
                    ApplicationInfo appInfo = pm.getApplicationInfo(s.getName(), 0);
                    s.setName(pm.getApplicationLabel(appInfo).toString());
                    api.packageName = appInfo.packageName;
                    api.icon = pm.getApplicationIcon(appInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    api.uid = R.drawable.kernel_active;
                    api.icon = loadIcon(ctx, R.drawable.kernel_active);
                    api.packageName = null;
                }
            }

            // Power and time are scaled down by 1000 with truncation, e.g. primary 400 plus
            // secondary 500 gives active 0, so such a row is kept only if its foreground time
            // reaches 1000. lastStats is subtracted only when it is set.
            long active = (long) ((api.stats.getPrimaryValue() + api.stats.getSecondaryValue()) / 1000);
            if (api.lastStats != null) {
                active -= (long) ((api.lastStats.getPrimaryValue() + api.lastStats.getSecondaryValue()) / 1000);
            }
            long foreground = (api.stats.getDuration() + api.stats.getLastTime() + api.stats.getExtraTime()) / 1000;
            if (api.lastStats != null) {
                foreground -= (api.lastStats.getDuration() + api.lastStats.getLastTime() + api.lastStats.getExtraTime()) / 1000;
            }

            if (active > 0 || foreground > 0) {
                apps_report.entries.add(api);

                // Each kept row's fields are added into wakelockStats, which ends up as the totals
                // over the listed entries.
                apps_report.wakelockStats.setPrimaryValue(apps_report.wakelockStats.getPrimaryValue() + api.stats.getPrimaryValue());
                apps_report.wakelockStats.setSecondaryValue(apps_report.wakelockStats.getSecondaryValue() + api.stats.getSecondaryValue());
                apps_report.wakelockStats.setDuration(apps_report.wakelockStats.getDuration() + api.stats.getDuration());
                apps_report.wakelockStats.setExtraTime(apps_report.wakelockStats.getExtraTime() + api.stats.getExtraTime());
                apps_report.wakelockStats.setCount(apps_report.wakelockStats.getCount() + api.stats.getCount());
                apps_report.wakelockStats.setActivationCount(apps_report.wakelockStats.getActivationCount() + api.stats.getActivationCount());
                apps_report.wakelockStats.setLastTime(apps_report.wakelockStats.getLastTime() + api.stats.getLastTime());
            }
        }

        PowerProfileReader power = new PowerProfileReader(ctx);
        double full_power = power.getAveragePower("screen.full");
        // Brightness bin i is weighted (i + 1) / 5 of full screen power, e.g. full_power 300 gives
        // 60, 120, 180, 240 and 300 for the five bins; each weight is multiplied by that bin's
        // time and divided by 1,000,000 before being summed into powerWifi.
        for (int i = 0; i < 5; i++) {
            apps_report.counts[i] = bsInfo.getScreenBrightnessTime(i, apps_report.timeCharging, uid) / 1000;
            apps_report.percents[i] = (i + 1.0f) * full_power / 5;
            apps_report.percents[i] *= apps_report.counts[i];
            apps_report.percents[i] /= 1000000;
            apps_report.powerWifi += apps_report.percents[i];
        }
        apps_report.powerWifi /= 1000;
        // Each bin is rescaled by powerCpu / powerWifi; if powerWifi is zero the double division
        // gives Infinity or NaN rather than throwing.
        double wifi_multiplier = apps_report.powerCpu / apps_report.powerWifi;
        for (int i = 0; i < 5; i++) {
            apps_report.percents[i] *= wifi_multiplier;
            apps_report.percents[i] /= 1000000;
            // counts are divided by 1000 a second time, only after the percents have been computed
            // from their earlier value.
            apps_report.counts[i] /= 1000;
        }

        return apps_report;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (messenger == null)
            messenger = new Messenger(new StatsHandler(this));
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind will not be called; stopSelf ends the service once the
        // client leaves.
        messenger = null;
        this.stopSelf();
        return false;
    }

    /**
     * Any exception while loading yields null, so callers can receive a null icon.
     */
    public static Drawable loadIcon(Context ctx, int id) {
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            return ctx.getDrawable(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Created in onBind, so it runs on the service's main looper and handles one request at a
     * time; each request runs collectStats synchronously on that thread.
     */
    public static class StatsHandler extends Handler {
        public lib3c_stats_service service;

        public StatsHandler(lib3c_stats_service service) {
            this.service = service;
        }

        /**
         * Sends what 4 to the requester; if even this send fails, the error is only logged.
         */
        public final void sendFailure(Message msg) {
            Message error = obtainMessage();
            error.what = 4;

            try {
                msg.replyTo.send(error);
            } catch (RemoteException e) {
                Log.e("3c.stats", "Failed to send failure information", e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // arg1 packs two values, e.g. 0x1203 gives uid 0x12 (18) from the arithmetic
                    // shift and cmd 3 from the low byte.
                    int cmd = msg.arg1;
                    // Extract MSB
                    int uid = cmd >> 8;
                    // Extract LSB
                    cmd &= 0xFF;

                    int min_percent = msg.arg2;
                    lib3c_apps_stats report = lib3c_stats_service.collectStats(service, uid, cmd, min_percent);

                    Parcel reply = Parcel.obtain();
                    report.writeToParcel(reply, 0);

                    byte[] stats = null;
                    Bundle result = new Bundle();
                    if (reply != null) {
                        stats = reply.marshall();
                        Log.v("3c.stats", "Preparing reply size:" + stats.length);
                        result.putByteArray("stats", stats);
                        reply.recycle();
                    } else {
                        Log.e("3c.stats", "Could not gather statistics");
                    }

                    // The client is told the total byte count (what 2, key "size") before any
                    // chunk, so it can size its buffer and tell when reassembly is complete.
                    if (stats != null) {
                        int size = stats.length;
                        Message chunkSize = obtainMessage();
                        Bundle szBundle = new Bundle();
                        szBundle.putInt("size", size);
                        chunkSize.setData(szBundle);
                        chunkSize.what = 2;

                        boolean sendStatus = true;
                        try {
                            msg.replyTo.send(chunkSize);
                        } catch (RemoteException e) {
                            sendStatus = false;
                            Log.e("3c.stats", "Failed to send reply chunk size", e);
                        }
                        if (sendStatus) {
                            // Chunks are at most 1024 bytes, e.g. 2500 bytes go out as 1024, 1024
                            // and 452 under the key "chunk".
                            for (int offset = 0; offset < stats.length; offset += 1024) {
                                int left = stats.length - offset;
                                if (left > 1024) left = 1024;
                                byte[] chunkData = new byte[left];
                                System.arraycopy(stats, offset, chunkData, 0, left);
                                Message chunk = obtainMessage();
                                Bundle chunkBundle = new Bundle();
                                chunkBundle.putByteArray("chunk", chunkData);
                                chunk.setData(chunkBundle);
                                chunk.what = 3;

                                try {
                                    msg.replyTo.send(chunk);
                                } catch (RemoteException e) {
                                    // A failed chunk is retried once after 50 ms; a second failure
                                    // stops the remaining chunks and leads to a failure message.
                                    try {
                                        SystemClock.sleep(50);
                                        msg.replyTo.send(chunk);
                                    } catch (RemoteException e2) {
                                        sendStatus = false;
                                        Log.e("3c.stats", "Failed twice to send reply chunk " + offset, e2);
                                        break;
                                    }
                                }
                            }
                        }
                        // A failure message follows whenever the size message or any chunk could
                        // not be delivered.
                        if (!sendStatus) {
                            sendFailure(msg);
                        }
                    } else {
                        sendFailure(msg);
                    }
                    break;
                }

                // Message codes other than 1 are ignored without a reply.
                default:
                    break;
            }
        }
    }

}
