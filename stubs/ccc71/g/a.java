package ccc71.g;

import android.util.Log;

// Stand-in for the billing library's logger (obfuscated name): c() logs a warning.
public final class a {
    public static void c(String tag, String msg) {
        Log.w(tag, msg);
    }
}
