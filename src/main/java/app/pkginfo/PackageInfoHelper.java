/*
 * Queries the package manager and the app-ops service through the Context given at construction.
 * The two lookups pass NameNotFoundException straight to the caller. checkPackageOp turns the
 * app-ops ownership check into a boolean, and isCallingInstantApp decides whether the current
 * Binder caller is an instant app.
 */
package app.pkginfo;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import app.report.CommonUtils;

public class PackageInfoHelper {
    public final Context context;

    public PackageInfoHelper(Context origContext) {
        context = origContext;
    }

    public ApplicationInfo getApplicationInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public PackageInfo getPackageInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean checkPackageOp(int uid, String packageName) {
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkPackage throws SecurityException when the package does not belong to uid, so
            // true is reached only when the check passes.
            appOpsManager.checkPackage(uid, packageName);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isCallingInstantApp() {
        int uid = Binder.getCallingUid();
        // Binder.getCallingUid returns this process's own uid outside an incoming call, so local
        // calls take this branch and use CommonUtils.checkInstantApp.
        if (uid == android.os.Process.myUid()) {
            return CommonUtils.checkInstantApp(context);
        } else {
            // PackageManager.isInstantApp(String) exists only from API 26, and getNameForUid gives
            // null for an unknown uid.
            if (CommonUtils.isOreoOrLater()) {
                PackageManager packageManager = context.getPackageManager();
                String packageName = packageManager.getNameForUid(uid);
                if (packageName != null) {
                    //now we can call isInstantApp().
                    return packageManager.isInstantApp(packageName);
                }
            }
        }
        // Older releases and uids without a package name are reported as not instant.
        return false;
    }
}
