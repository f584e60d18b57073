/*
 * Rebuilds a Scope from a Parcel written as a tagged field stream. createFromParcel reads the
 * object header to get the end offset, then reads field headers until that offset. It dispatches
 * on the low 16 bits of each header: field 1 is the version code, field 2 the scope URI, and any
 * other field is skipped. Fields that are absent keep 0 or null.
 */
package ccc71.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.report.CommonUtils;

import com.google.android.gms.common.api.Scope;

public final class ScopeCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel p) {
        String scopeUri = null;
        int end = CommonUtils.readObjectHeader(p);
        int versionCode = 0;
        int header;
        while (p.dataPosition() < end) {
            header = p.readInt();
            switch (0xFFFF & header) {
                case 2: {
                    scopeUri = CommonUtils.readStringField(p, header);
                    continue;
                }
                case 1: {
                    versionCode = CommonUtils.readInt(p, header);
                    continue;
                }
                default: {
                    CommonUtils.skipUnknownField(p, header);
                    continue;
                }
            }
        }
        CommonUtils.enforceEndPosition(p, end);
        return new Scope(versionCode, scopeUri);
    }
    
    @Override
    public final Object[] newArray(final int size) {
        return new Scope[size];
    }
}
