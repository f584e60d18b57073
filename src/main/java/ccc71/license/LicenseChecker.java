package ccc71.license;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Licence check of the installed package, asked of the licence server once and cached. Until
 * the server has answered "licensed", the app is neither licensed, genuine nor allowed to offer
 * purchases.
 */
public class LicenseChecker {
    private static Boolean licensed = null;

    /**
     * Asks the licence server and caches its answer; run from a worker thread.
     */
    public static void check(Context context) {
        int answer = LicenseServer.NOT_LICENSED;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            answer = LicenseServer.checkLicense(context, context.getPackageName(), info.getLongVersionCode());
        } catch (Exception e) {
            Log.e("3c.license", "Failed to check license", e);
        }
        licensed = answer == LicenseServer.LICENSED;
        Log.w("3c.license", "License check: " + (licensed ? "licensed" : "not licensed"));
    }

    public static boolean isLicensed(Context context) {
        if (licensed == null) check(context);
        return licensed;
    }

    public static boolean isGenuine(Context context) {
        return isLicensed(context);
    }

    public static boolean isAllowed(Context context) {
        return isLicensed(context);
    }

    /**
     * @return the MD5, in lower-case hex, of the package's first signing certificate, or null
     */
    @SuppressLint("PackageManagerGetSignatures")
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            Log.e("3c.license", "Failed to get signature of " + packageName, e);
            return null;
        }
    }
}
