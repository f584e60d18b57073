/*
 * Rebuilds a GetServiceRequest by looping over tagged fields until the end position from
 * readObjectHeader. Each field with id 1 to 8 or 10 to 12 is stored in its own local, and any
 * other id is skipped. Fields absent from the parcel keep their defaults of 0, null or false. The
 * end position is enforced before all eleven values are passed to the constructor in id order.
 */
package app.service.binding;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.report.CommonUtils;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.GetServiceRequest;

/**
 * Reads a {@link GetServiceRequest} from a parcel, field by field; unknown fields are skipped.
 */
public final class GetServiceRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int header = CommonUtils.readObjectHeader(parcel);
        int version = 0;
        int field2 = 0;
        int field3 = 0;
        String field4 = null;
        IBinder b = null;
        Scope[] scopes = null;
        Bundle bundle = null;
        Account account = null;
        Feature[] features = null;
        Feature[] features2 = null;
        boolean field12 = false;
        // header holds the end offset of this object, so the loop stops there even when more data
        // follows in the parcel.
        while (parcel.dataPosition() < header) {
            int next = parcel.readInt();
            // The low 16 bits give the field id; id 9 has no case, so it falls to default and is
            // skipped.
            switch (0xFFFF & next) {
                case 1:
                    version = CommonUtils.readInt(parcel, next);
                    break;
                case 2:
                    field2 = CommonUtils.readInt(parcel, next);
                    break;
                case 3:
                    // Id 3 is read into field3, which is passed as the third constructor
                    // argument.
                    field3 = CommonUtils.readInt(parcel, next);
                    break;
                case 4:
                    field4 = CommonUtils.readStringField(parcel, next);
                    break;
                case 5:
                    b = CommonUtils.readBinder(parcel, next);
                    break;
                case 6:
                    scopes = CommonUtils.readTypedArray(parcel, next, Scope.CREATOR);
                    break;
                case 7:
                    bundle = CommonUtils.readBundle(parcel, next);
                    break;
                case 8:
                    account = CommonUtils.readParcelable(parcel, next, Account.CREATOR);
                    break;
                case 10:
                    features = CommonUtils.readTypedArray(parcel, next, Feature.CREATOR);
                    break;
                case 11:
                    features2 = CommonUtils.readTypedArray(parcel, next, Feature.CREATOR);
                    break;
                case 12:
                    // The last known field is a boolean; a parcel that omits it yields false.
                    field12 = CommonUtils.readBoolean(parcel, next);
                    break;
                default:
                    CommonUtils.skipUnknownField(parcel, next);
                    break;
            }
        }
        CommonUtils.enforceEndPosition(parcel, header);
        // Argument order follows field ids, with features before features2 and field12 last.
        return new GetServiceRequest(version, field2, field3, field4, b, scopes, bundle, account, features, features2, field12);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GetServiceRequest[size];
    }
}
