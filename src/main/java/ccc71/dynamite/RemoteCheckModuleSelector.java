/*
 * Always queries both versions, b with checkRemote true, and chooses the larger one, letting ties
 * go to b.
 */
package ccc71.dynamite;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

public final class RemoteCheckModuleSelector implements DynamiteModule.b {
    @Override
    public final DynamiteModule.b.b_2 a(Context context, String moduleId, DynamiteModule.b.a versions) {
        DynamiteModule.b.b_2 result = new DynamiteModule.b.b_2();
        result.a = versions.a(context, moduleId);
        result.b = versions.a(context, moduleId, true);
        // c is 0 when both are 0, 1 when b is at least a, otherwise -1; for example a=4, b=4 gives
        // 1.
        if (result.a == 0 && result.b == 0) {
            result.c = 0;
        } else if (result.b >= result.a) {
            result.c = 1;
        } else {
            result.c = -1;
        }
        return result;
    }
}
