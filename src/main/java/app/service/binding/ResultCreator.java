/*
 * Reads a zzr whose only known field is id 1, taken as an int, and skips every other field until
 * the end position. If field 1 is missing the value stays 0; if it appears twice, the last read
 * wins.
 */
package app.service.binding;

import android.os.Parcel;
import android.os.Parcelable;

import app.report.CommonUtils;

import com.google.android.gms.common.internal.zzr;

/**
 * Reads a {@link zzr} from a parcel holding a single int field.
 */
public final class ResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int header = CommonUtils.readObjectHeader(parcel);
        int i = 0;
        while (parcel.dataPosition() < header) {
            int next = parcel.readInt();
            if ((0xFFFF & next) != 1) {
                CommonUtils.skipUnknownField(parcel, next);
            } else {
                i = CommonUtils.readInt(parcel, next);
            }
        }
        CommonUtils.enforceEndPosition(parcel, header);
        return new zzr(i);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzr[size];
    }
}
