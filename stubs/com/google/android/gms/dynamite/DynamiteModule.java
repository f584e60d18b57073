package com.google.android.gms.dynamite;

import android.content.Context;

// Stand-in for the services SDK's DynamiteModule: no module is installed here, so every version is 0.
public final class DynamiteModule {
    /** remote module version */
    public static int a(Context context, String moduleId, boolean checkRemote) {
        return 0;
    }

    /** local module version */
    public static int a(Context context, String moduleId) {
        return 0;
    }

    /** VersionPolicy */
    public interface b {
        b_2 a(Context context, String moduleId, a versions);

        /** IVersions */
        interface a {
            int a(Context context, String moduleId, boolean checkRemote);

            int a(Context context, String moduleId);
        }

        /** SelectionResult: local version, remote version, choice */
        class b_2 {
            public int a;
            public int b;
            public int c;
        }
    }
}
