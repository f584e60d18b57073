/*
 * Deserializes a zzb by reading tagged fields until the end position returned by readObjectHeader.
 * Field 1 becomes the bundle and field 2 the feature array. Fields that are missing stay null,
 * unknown ids are skipped, and the end position is enforced before the object is built.
 */
package app.service.binding;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.report.CommonUtils;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.zzb;

/**
 * Reads a {@link zzb} from a parcel: field 1 is a bundle, field 2 a feature array.
 */
public final class ConnectionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int header = CommonUtils.readObjectHeader(parcel);
        Feature[] features = null;
        Bundle bundle = null;
        while (parcel.dataPosition() < header) {
            int next = parcel.readInt();
            // Only the low 16 bits of each field header select the case; the full int is passed to
            // the reader helper.
            switch (0xFFFF & next) {
                case 1:
                    bundle = CommonUtils.readBundle(parcel, next);
                    break;
                case 2:
                    features = CommonUtils.readTypedArray(parcel, next, Feature.CREATOR);
                    break;
                default:
                    CommonUtils.skipUnknownField(parcel, next);
                    break;
            }
        }
        CommonUtils.enforceEndPosition(parcel, header);
        // If a field id appears twice, the later read overwrites the earlier one.
        return new zzb(bundle, features);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzb[size];
    }
}
