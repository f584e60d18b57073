/*
 * Forwards both version lookups, with and without the checkRemote flag, to the matching static
 * DynamiteModule.a overloads, giving selectors one object to query.
 */
package ccc71.dynamite;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

public final class DynamiteVersionReader implements DynamiteModule.b.a  {
    @Override
    public final int a(Context context, String moduleId, boolean checkRemote) {
        return DynamiteModule.a(context, moduleId, checkRemote);
    }

    @Override
    public final int a(Context context, String moduleId) {
        return DynamiteModule.a(context, moduleId);
    }
}
