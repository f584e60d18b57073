/*
 * Rebuilds a Status from a Parcel written as a tagged field stream, with the same loop as
 * ScopeCreator but more fields. Reading stops at the end offset taken from the object header. The
 * low 16 bits of each field header pick the target: 1000 is the version code, 1 the status code, 2
 * the message, and 3 a PendingIntent read with its own CREATOR. Unknown ids go to
 * CommonUtils.skipUnknownField, and absent fields stay 0 or null.
 */
package ccc71.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import app.report.CommonUtils;

import com.google.android.gms.common.api.Status;

public final class StatusCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel p) {
        String statusMessage = null;
        int versionCode = 0;
        PendingIntent pendingIntent = null;
        int end = CommonUtils.readObjectHeader(p);
        int statusCode = 0;
        int header;
        while (p.dataPosition() < end) {
            header = p.readInt();
            switch (0xFFFF & header) {
                case 1000: {
                    versionCode = CommonUtils.readInt(p, header);
                    continue;
                }
                case 1: {
                    statusCode = CommonUtils.readInt(p, header);
                    continue;
                }
                case 2: {
                    statusMessage = CommonUtils.readStringField(p, header);
                    continue;
                }
                case 3: {
                    pendingIntent = CommonUtils.readParcelable(p, header, PendingIntent.CREATOR);
                    continue;
                }
                default: {
                    CommonUtils.skipUnknownField(p, header);
                    continue;
                }
            }
        }
        // Checks the read position against the end offset after the loop and before the Status is
        // built.
        CommonUtils.enforceEndPosition(p, end);
        return new Status(versionCode, statusCode, statusMessage, pendingIntent);
    }
    
    @Override
    public final Object[] newArray(final int size) {
        return new Status[size];
    }
}
