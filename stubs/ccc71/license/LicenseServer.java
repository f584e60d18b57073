package ccc71.license;

import android.content.Context;

/**
 * Stand-in for the store's licence server, which can't be had here. It always refuses: every
 * check answers NOT_LICENSED.
 */
public class LicenseServer {
    public static final int LICENSED = 0;
    public static final int NOT_LICENSED = 1;

    public static int checkLicense(Context context, String packageName, long versionCode) {
        return NOT_LICENSED;
    }
}
