/*
 * Holds one UID's wakelock statistics: name, duration, extra time, last time, two counters and a
 * list of detail entries, on top of the uid, uidInfo and primary and secondary values inherited
 * from UidStatsBase. A record can be written to an Android Parcel and rebuilt from one, and the
 * Parcel constructor has to read back exactly the sequence writeToParcel produces. accumulate
 * merges another record into this one by summing its counters. compareTo and the two nested
 * comparators put the larger record or detail first.
 */
package lib3c.battery.utils;

import android.os.Parcel;
import android.os.Parcelable;

import ccc71.powerstats.UidInfo;
import ccc71.powerstats.UidStatsBase;

import java.io.Serializable;
import java.util.ArrayList;

public class ccc71_bs_wl extends UidStatsBase implements Comparable<ccc71_bs_wl>, Parcelable, Serializable {
    public String m_name;
    public long m_duration;
    public long m_extraTime;
    public long m_lastTime;
    public int m_count;
    public int m_activationCount;
    /**
     * Created at declaration, so every constructor, including the Parcel one, can append to it and
     * writeToParcel can always take its size.
     */
    public ArrayList<ccc71_bs_wl_details> m_details = new ArrayList<ccc71_bs_wl_details>();

    public int getCount() {
        return m_count;
    }

    public String getName() {
        return m_name;
    }

    public int getActivationCount() {
        return m_activationCount;
    }

    public long getLastTime() {
        return m_lastTime;
    }

    public long getDuration() {
        return m_duration;
    }

    public long getExtraTime() {
        return m_extraTime;
    }

    @Override
    public String toString() {
        return "Wakelock [m_name=" + m_name + ", m_duration=" + m_duration + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the parcel format; the Parcel constructor reads the same sequence,
        // so a change here must be made there too.
        dest.writeString(m_name);
        dest.writeLong(m_duration);
        dest.writeLong(m_extraTime);
        dest.writeLong(m_lastTime);
        dest.writeInt(m_count);
        dest.writeInt(m_activationCount);
        dest.writeInt(uid);
        dest.writeDouble(primaryValue);
        dest.writeDouble(secondaryValue);
        // A missing uidInfo is still written as three values, uid 0 and two empty strings, so the
        // reader stays aligned with the fields that follow.
        if (uidInfo != null) {
            dest.writeInt(uidInfo.uid);
            dest.writeString(uidInfo.uidName);
            dest.writeString(uidInfo.uidNamePackage);
        }
        else {
            dest.writeInt(0);
            dest.writeString("");
            dest.writeString("");
        }
        // The detail count goes first so the reader knows how many detail blocks follow, each in
        // ccc71_bs_wl_details' own format.
        dest.writeInt(m_details.size());
        for (ccc71_bs_wl_details wd : m_details)
            wd.writeToParcel(dest, flags);
    }

    public void setCount(int count) {
        m_count = count;
    }

    public void setName(String name) {
        m_name = name;
    }

    public void setExtraTime(long val) {
        m_extraTime = val;
    }

    public void setDuration(long dur) {
        // Negative input is clamped, so setDuration(-5) stores 0; the six-argument constructor and
        // accumulate assign duration without this check.
        if (dur < 0)
            dur = 0;
        m_duration = dur;
    }

    public void setLastTime(long time) {
        m_lastTime = time;
    }

    public void setActivationCount(int count) {
        m_activationCount = count;
    }

    /**
     * Android rebuilds instances through this static field; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<ccc71_bs_wl> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return new ccc71_bs_wl(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new ccc71_bs_wl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static accessor used by SortComparator's default tie-break key.
     */
    public static long extraTimeOf(ccc71_bs_wl ws) {
        return ws.getExtraTime();
    }

    public ccc71_bs_wl(Parcel source) {
        m_name = source.readString();
        m_duration = source.readLong();
        m_extraTime = source.readLong();
        m_lastTime = source.readLong();
        m_count = source.readInt();
        m_activationCount = source.readInt();
        uid = source.readInt();
        primaryValue = source.readDouble();
        secondaryValue = source.readDouble();
        int infoUid = source.readInt();
        String infoName = source.readString();
        String infoPackage = source.readString();
        // uidInfo is rebuilt only for a non-zero uid with both strings present, so the uid-0
        // placeholder from writeToParcel comes back as no uidInfo.
        if (infoUid != 0 && infoName != null && infoPackage != null) {
            uidInfo = new UidInfo();
            uidInfo.uid = infoUid;
            uidInfo.uidName = infoName;
            uidInfo.uidNamePackage = infoPackage;
        }
        // Each detail reads its own fields from the same parcel, so the count has to match what
        // was written or every later value shifts.
        int nbDetails = source.readInt();
        for (int i = 0; i < nbDetails; i++)
            m_details.add(new ccc71_bs_wl_details(source));
    }

    public ccc71_bs_wl() {
    }

    /**
     * Extra time, the primary and secondary values and uidInfo keep their defaults, and duration
     * is stored as given, without setDuration's clamp.
     */
    public ccc71_bs_wl(int uid, String name, long duration, long lastTime, int count, int activationCount) {
        this.uid = uid;
        m_name = name;
        m_duration = duration;
        m_lastTime = lastTime;
        m_count = count;
        m_activationCount = activationCount;
    }

    @Override
    public int compareTo(ccc71_bs_wl another) {
        // Longer duration sorts first: this 500 and another 200 give a negative result.
        return Long.compare(another.getDuration(), getDuration());
    }

    /**
     * Every counter is summed, last time included, so merging last times 100 and 250 leaves
     * m_lastTime at 350; name, uid, uidInfo and details keep this record's values.
     */
    public void accumulate(ccc71_bs_wl wi) {
        m_count += wi.getCount();
        m_duration += wi.getDuration();
        m_extraTime += wi.getExtraTime();
        m_lastTime += wi.getLastTime();
        primaryValue += wi.primaryValue;
        secondaryValue += wi.secondaryValue;
        m_activationCount += wi.getActivationCount();
    }

    // mode 1 sorts on the secondary value, mode 2 on the primary value, any other mode on their sum
    public static class SortComparator implements java.util.Comparator {
        public int mode;

        public SortComparator(double pc, int mode) {
            this.mode = mode;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // lv takes the right record's value and rv the left's, so a larger left value returns
            // -1 and sorts first; in mode 2, primary 3 on the left against 5 on the right gives rv
            // 3 and lv 5 and returns 1.
            ccc71_bs_wl lhsw = (ccc71_bs_wl) lhs;
            ccc71_bs_wl rhsw = (ccc71_bs_wl) rhs;
            double lv = 0d;
            double rv = 0d;
            switch (mode) {
                case 1:
                    lv = rhsw.getSecondaryValue();
                    rv = lhsw.getSecondaryValue();
                    break;
                case 2:
                    lv = rhsw.getPrimaryValue();
                    rv = lhsw.getPrimaryValue();
                    break;
                case 0:
                default:
                    lv = rhsw.getPrimaryValue() + rhsw.getSecondaryValue();
                    rv = lhsw.getPrimaryValue() + lhsw.getSecondaryValue();
                    break;
            }
            if (rv > lv)
                return -1;
            if (rv < lv)
                return 1;

            // Equal values fall back to a long key, again larger first: duration in mode 1, last
            // time in mode 2, and last time plus extra time plus duration otherwise.
            if (Double.doubleToLongBits(rv) == Double.doubleToLongBits(lv)) {
                long ld = 0;
                long rd = 0;

                switch (mode) {

                    case 1:
                        ld = rhsw.getDuration();
                        rd = lhsw.getDuration();
                        break;

                    case 2:
                        ld = rhsw.getLastTime();
                        rd = lhsw.getLastTime();
                        break;
                    case 0:
                    default:
                        ld = rhsw.getLastTime() + ccc71_bs_wl.extraTimeOf(rhsw) + rhsw.getDuration();
                        rd = lhsw.getLastTime() + ccc71_bs_wl.extraTimeOf(lhsw) + lhsw.getDuration();
                        break;
                }
                return Long.compare(ld, rd);
            }
            // Reached when neither value compares greater but their bit patterns differ, as with
            // 0.0 against -0.0 or a NaN; the signed long bits then decide the order.
            if (Double.doubleToLongBits(rv) <= Double.doubleToLongBits(lv))
                return 1;
            return -1;
        }

    }

    public static class DetailsComparator implements java.util.Comparator {
        public double divisor;

        public DetailsComparator(double divisor) {
            this.divisor = divisor;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            ccc71_bs_wl_details lhsw = (ccc71_bs_wl_details) lhs;
            ccc71_bs_wl_details rhsw = (ccc71_bs_wl_details) rhs;
            // The weight difference is divided by divisor and truncated to int, so gaps smaller
            // than divisor count as ties: with divisor 10, left weight 25 and right weight 18 give
            // (int)(-0.7) = 0 and fall through to duration.
            int result = (int) ((rhsw.weight - lhsw.weight) / divisor);
            if (result == 0) {
                // Ties go to the longer duration first, then to the higher count.
                result = rhsw.duration > lhsw.duration ? 1 : (rhsw.duration < lhsw.duration ? -1 : 0);
                if (result == 0) {
                    result = rhsw.count - lhsw.count;
                }
            }
            return result;
        }
    }
}
