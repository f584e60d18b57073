/*
 * Process-wide lazy holder for one PackageInfoHelper: the first Context passed in builds it, and
 * later contexts are ignored.
 */
package app.pkginfo;

import android.content.Context;

public class PackageInfoHelperProvider {

    public static PackageInfoHelperProvider INSTANCE = new PackageInfoHelperProvider();
    public PackageInfoHelper helper = null;

    public static PackageInfoHelper helperFor(Context context) {
        return INSTANCE.getOrCreate(context);
    }

    public final synchronized PackageInfoHelper getOrCreate(Context context) {
        if (helper == null) {
            // The application context is preferred so the shared helper holds no short-lived
            // context.
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            helper = new PackageInfoHelper(appContext);
        }
        return helper;
    }
}
