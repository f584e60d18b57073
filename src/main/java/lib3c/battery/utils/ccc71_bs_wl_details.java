/*
 * Holds one wakelock detail entry, made up of an active flag, name, duration, count and weight,
 * and carries it through an Android Parcel. ccc71_bs_wl writes its details with writeToParcel and
 * rebuilds them with the Parcel constructor, so both sides must keep the same field order.
 */
package lib3c.battery.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ccc71_bs_wl_details implements Parcelable, Serializable {

    public boolean active;
    public String name;
    public long duration;
    public int count;
    public double weight;

    public ccc71_bs_wl_details(boolean active, String name, long duration, int count, double weight) {
        this.active = active;
        this.name = name;
        this.duration = duration;
        this.count = count;
        this.weight = weight;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as a single byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeInt(count);
        dest.writeDouble(weight);
    }

    public static final Parcelable.Creator<ccc71_bs_wl_details> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return new ccc71_bs_wl_details(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new ccc71_bs_wl_details[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields must be read in the order writeToParcel writes them, or this read and the rest of an
     * enclosing ccc71_bs_wl parcel are misaligned.
     */
    public ccc71_bs_wl_details(Parcel source) {
        active = source.readByte() != 0;
        name = source.readString();
        duration = source.readLong();
        count = source.readInt();
        weight = source.readDouble();
    }

}
