package app.pkginfo;

import android.content.Context;

public class PackageInfoHelperProvider {

    public static PackageInfoHelperProvider INSTANCE = new PackageInfoHelperProvider();
    public PackageInfoHelper helper = null;

    public static PackageInfoHelper helperFor(Context Context) {
        return INSTANCE.getOrCreate(Context);
    }

    /**
     * Builds one helper on the first call and returns it after that, ignoring later contexts.
     * Synchronized so concurrent first calls create only one helper.
     */
    public final synchronized PackageInfoHelper getOrCreate(Context Context) {
        if (helper == null) {
            // Prefers the application context, falling back to the given one when it is null.
            Context context = Context.getApplicationContext() != null ? Context.getApplicationContext() : Context;
            helper = new PackageInfoHelper(context);
        }
        return helper;
    }
}
