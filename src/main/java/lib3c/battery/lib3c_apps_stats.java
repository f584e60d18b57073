/*
 * Holds power and time totals for a battery snapshot, together with one wakelock stats record per
 * app, and passes them through a Parcel. writeToParcel and the Parcel constructor must walk the
 * fields in exactly the same order. The four wake fields come last and are read only when bytes
 * remain, so a parcel written without them still loads, with those fields left at zero.
 */
package lib3c.battery;

import android.os.Parcel;
import android.os.Parcelable;

import app.battery.AppPowerInfo;

import java.io.Serializable;
import java.util.ArrayList;

import lib3c.battery.utils.ccc71_bs_wl;

public class lib3c_apps_stats implements Parcelable, Serializable {
    public ArrayList<AppPowerInfo> entries = new ArrayList<>();

    /**
     * Default record, used until a parcel replaces it.
     */
    public ccc71_bs_wl wakelockStats = new ccc71_bs_wl(0, "", 0L, 0L, 0, 0);
    public double powerTotal;
    public double powerScreen;
    public double powerCpu;
    public double powerWifi;
    public double powerRadio;
    public double powerOther;
    public long timeScreenOn;
    public long timeCharging;
    public long timeUptime;
    public long timeRealtime;
    public long timeForeground;
    public long uid;
    public int version;
    /**
     * Both arrays start with five slots, matching the five counter pairs that writeToParcel
     * writes.
     */
    public long counts[] = new long[5];
    public double percents[] = new double[5];
    public long wakeTimeA;
    public long wakeTimeB;
    public long wakeCountA;
    public long wakeCountB;

    /**
     * Leaves every total at zero and the entry list empty.
     */
    public lib3c_apps_stats() {}

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        wakelockStats.writeToParcel(parcel, flags);
        parcel.writeDouble(powerTotal);
        parcel.writeDouble(powerScreen);
        parcel.writeDouble(powerCpu);
        parcel.writeDouble(powerWifi);
        parcel.writeDouble(powerRadio);
        parcel.writeDouble(powerOther);
        parcel.writeLong(timeScreenOn);
        parcel.writeLong(timeCharging);
        parcel.writeLong(timeUptime);
        parcel.writeLong(timeRealtime);
        parcel.writeLong(timeForeground);
        parcel.writeLong(uid);
        parcel.writeInt(version);
        // The count goes first, then the pairs interleaved as long then double; the reader depends
        // on both this count and this order.
        int size = 5;
        parcel.writeInt(size);
        for (int i=0; i<size; i++) {
            parcel.writeLong(counts[i]);
            parcel.writeDouble(percents[i]);
        }
        // Each entry is written as packageName, uid, then stats, in the same order the reader expects.
        parcel.writeInt(entries.size());
        // An empty list writes only a count of zero.
        for (AppPowerInfo entry : entries) {
            parcel.writeString(entry.packageName);
            parcel.writeInt(entry.uid);
            entry.stats.writeToParcel(parcel, flags);
        }
        /* Trailing fields, optional when reading */
        parcel.writeLong(wakeTimeA);
        parcel.writeLong(wakeTimeB);
        parcel.writeLong(wakeCountA);
        parcel.writeLong(wakeCountB);
    }

    /**
     * Rebuilds each object through the Parcel constructor.
     */
    public static final Creator<lib3c_apps_stats> CREATOR = new Creator<lib3c_apps_stats>() {
        @Override
        public lib3c_apps_stats createFromParcel(Parcel parcel) {
            return new lib3c_apps_stats(parcel);
        }

        @Override
        public lib3c_apps_stats[] newArray(int size) {
            return new lib3c_apps_stats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order that writeToParcel writes; any change to one side must be made on
     * the other too.
     */
    public lib3c_apps_stats(Parcel parcel) {
        wakelockStats = new ccc71_bs_wl(parcel);
        powerTotal = parcel.readDouble();
        powerScreen = parcel.readDouble();
        powerCpu = parcel.readDouble();
        powerWifi = parcel.readDouble();
        powerRadio = parcel.readDouble();
        powerOther = parcel.readDouble();
        timeScreenOn = parcel.readLong();
        timeCharging = parcel.readLong();
        timeUptime = parcel.readLong();
        timeRealtime = parcel.readLong();
        timeForeground = parcel.readLong();
        uid = parcel.readLong();
        version = parcel.readInt();
        int countersCount = parcel.readInt();
        // The arrays are sized from the stored count, so after reading they may hold more or fewer
        // than five slots.
        percents = new double[countersCount];
        counts = new long[countersCount];
        for (int i=0; i<countersCount; i++) {
            counts[i] = parcel.readLong();
            percents[i] = parcel.readDouble();
        }
        int count = parcel.readInt();
        entries = new ArrayList<>(count);
        for (int i=0; i<count; i++) {
            AppPowerInfo entry = new AppPowerInfo();
            entry.packageName = parcel.readString();
            entry.uid = parcel.readInt();
            entry.stats = new ccc71_bs_wl(parcel);
            entries.add(entry);
        }
        // With no bytes left, the wake fields keep their default of zero.
        if (parcel.dataAvail() > 0) {
            /* Trailing fields are only read when present */
            wakeTimeA = parcel.readLong();
            wakeTimeB = parcel.readLong();
            wakeCountA = parcel.readLong();
            wakeCountB = parcel.readLong();
        }
    }
}
