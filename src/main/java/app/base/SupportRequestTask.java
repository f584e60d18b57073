/*
 * Collects diagnostics for a support email and then sends it. doWork writes the preference values
 * and a device and installation report into text files under the data directory's support folder.
 * It also adds crash, debug-zip and logcat files to the SupportMailer's attachment list and starts
 * its body text. onPostExecute then sets the subject and recipient on that same mailer and sends
 * it. The mailer is the state shared by both phases, so doWork must finish before the send.
 * Between stages, reportStatus passes progress text, and the app settings provider can add its own
 * files part way through.
 */
package app.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import ccc71.billing.InAppPurchases;
import app.callback.FormatUtils;
import app.report.CommonUtils;
import ccc71.donate.DonateDialog;
import ccc71.license.LicenseChecker;
import app.prefs.AppPrefs;
import ccc71.progress.ProgressTask;
import ccc71.shell.ShellCommand;
import app.storage.CopyPlan;
import app.storage.FileEntry;
import app.storage.PlanItem;
import app.storage.StorageUtils;
import ccc71.ui.SupportMailer;
import ccc71.ui.UiUtils;
import app.model.ResourceIds;

import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lib3c.lib3c_2;

/**
 * A ProgressTask whose work phase builds the report and whose post phase mails it.
 */
public final class SupportRequestTask extends ProgressTask {
    /**
     * Second context, used for the data directory, the mailer, the permission lookup, the settings
     * provider and the zip step. The inherited context is used for strings, licensing and package
     * queries.
     */
    public final Context context2;
    public final SupportMailer report;

    /**
     * Hands the message and icon to ProgressTask with two fixed flags, then builds the mailer on
     * context2 so that both phases share it.
     */
    public SupportRequestTask(Object context, String message, int icon, Context context2) {
        super(context, message, icon, false, true);
        this.context2 = context2;
        this.report = new SupportMailer(this.context2);
    }

    @Override
    public void onPostExecute(Object result) {
        // Finishes the progress task before mailing. The subject takes the device model, so on a
        // device whose Build.MODEL is "Pixel 7" it reads "Support Request - Pixel 7".
        super.finishTask((Void) result);
        this.report.subject = "Support Request - " + Build.MODEL;
        // The recipient is a fixed support address.
        this.report.email = "support@vendor.example";
        this.report.sendEmail(this.context.getString(ResourceIds.text_request_support));
    }

    @Override
    @SuppressLint("NewApi")
    public void doWork() {
        // Base folder for every file written below; each path is dataPath plus "/support/...".
        String dataPath = AppPrefs.getDataDirectory(this.context2);
        String textValue;
        Map<String, ?> allPrefs = AppPrefs.getPrefs().values;
        BufferedWriter buf = this.report.openWriter(dataPath + "/support/prefs.txt");
        // Writes one CRLF-terminated "key = value" line per preference. A null value is written as
        // the text null, so a key set to true becomes "theme = true" and an unset one becomes
        // "theme = null".
        for (String key : allPrefs.keySet()) {
            Object valueObj = allPrefs.get(key);
            if (valueObj != null) textValue = valueObj.toString();
            else textValue = "null";
            this.report.writeText(buf, key + " = " + textValue + "\r\n");
        }
        this.report.closeWriter(buf);
        this.reportStatus(70, 5, "Adding crash reports");
        String crashReports;
        // Crash log path built from the inherited context's data directory.
        crashReports = AppPrefs.getDataDirectory(this.context) + "support/crash_reports.txt";
        File crashFile = new File(crashReports);
        if (crashFile.exists()) {
            File movedCrashFile = new File(dataPath + "/support/crash_report.txt");
            // The crash log is moved into the support folder when the rename succeeds. If the
            // rename fails, the original path is attached instead, so an existing crash log is
            // attached either way.
            if (crashFile.renameTo(movedCrashFile)) {
                this.report.attachments.add(movedCrashFile.getAbsolutePath());
            } else {
                this.report.attachments.add(crashReports);
            }
        }
        BufferedWriter buf2 = this.report.openWriter(dataPath + "/support/app_info.txt");
        this.reportStatus(70, 25, "Adding installation information");
        // The licence and pro flags decide extra detail in the package line.
        boolean isUnlicensed = !LicenseChecker.isLicensed(this.context);
        boolean hasPro = InAppPurchases.isProUnlocked(this.context);
        // Marker placed right after the package name: "." when unlicensed, a space otherwise. The
        // same marker is reused in the body text.
        String ext = (isUnlicensed ? "." : " ");
        String pkgName = this.context.getPackageName();
        PackageManager packageManager = this.context.getPackageManager();
        String appVersion;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            appVersion = packageInfo.versionName;
            // The version code is added only for unlicensed installs, and "pro" only when pro is
            // unlocked. A licensed install without pro gives "version: 1.2, , " followed by a
            // blank line.
            this.report.writeText(buf2, "App Package: " + pkgName + ext + " version: " + packageInfo.versionName + (isUnlicensed ? ", code: " + packageInfo.versionCode : "") + ", " + (hasPro ? "pro" : "") + "\r\n\r\n");
        } catch (Exception ignore) {
            // When the package lookup fails, the version is reported as unknown, and appVersion
            // carries that into the body.
            this.report.writeText(buf2, "App Package: " + pkgName + ext + "  version: unknown\r\n");
            appVersion = "unknown";
        }

        // Accounts are listed only when GET_ACCOUNTS is granted. Names are joined with " - ",
        // which also leaves a trailing separator.
        if (this.context.checkCallingOrSelfPermission("android.permission.GET_ACCOUNTS") ==
                PackageManager.PERMISSION_GRANTED) {
            // try to get the Google accounts
            StringBuilder accStr = new StringBuilder();
            Account[] accounts = AccountManager.get(this.context).getAccountsByType("com.google");
            for (Account account : accounts)
                accStr.append(account.name).append(" - ");
            this.report.writeText(buf2, "Google accounts: " + accStr.toString() + "\r\n\r\n");
        }

        // check in app billing
        ArrayList<String> keys = new ArrayList<>();
        // Checks every product ID plus every donation key and writes only those reported as
        // available.
        Collections.addAll(keys, InAppPurchases.getProducts().getAllIDs());
        Collections.addAll(keys, DonateDialog.donateKeys);
        for (String SKU : keys) {
            if (InAppPurchases.isProductAvailable(this.context, SKU, false))
                this.report.writeText(buf2, SKU + ": " + InAppPurchases.isProductAvailable(this.context, SKU, false) + "\r\n");
        }
        this.report.writeText(buf2, "\r\n");

        // check installer
        this.report.writeText(buf2, "Market (?): " + packageManager.getInstallerPackageName(pkgName) + "\r\n\r\n");
        this.report.writeText(buf2, "Installed: " + this.context.getApplicationInfo().sourceDir + "\r\n\r\n");

        // Starts the mail body with the prompt, package name, licence marker and version, so the
        // user's own text follows it.
        this.report.body.append("Please describe your question(s)/comment(s)/issue(s) below (").append(pkgName).append(ext).append("):").append("version ").append(appVersion).append("\r\n\r\n");

        // other information
        this.report.writeText(buf2, "Build: " + Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.PRODUCT + " - " + Build.DEVICE + "\r\n\r\n");
        this.report.writeText(buf2, "Library OK: " + lib3c_2.isLibOk() + ", rooted: " + lib3c_2.checkRoot() + " (" + lib3c_2.rootVersion + ")\r\n\r\n");

        // memory details
        int maxMem = -1;
        // getMemoryClass returns megabytes, so it is multiplied by 1024 before formatting. It
        // stays -1 when no activity service is returned.
        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != activityManager) maxMem = activityManager.getMemoryClass();
        // Free against total heap, then the runtime max heap against the device memory class.
        this.report.writeText(buf2, "Memory free: " + FormatUtils.formatSize(Runtime.getRuntime().freeMemory()) + " / " + FormatUtils.formatSize(Runtime.getRuntime().totalMemory()) + "\r\n");
        this.report.writeText(buf2, "Memory limits: " + FormatUtils.formatSize(Runtime.getRuntime().maxMemory()) + " / " + FormatUtils.formatMemory((long) (maxMem * 1024)) + "\r\n");
        this.report.writeText(buf2, "Screen density: " + this.context.getString(ResourceIds.debug_density) + "\r\n\r\n");
        this.report.writeText(buf2, "\r\n");

        // android release
        this.report.writeText(buf2, "Doze white-listed: " + !UiUtils.isBatteryOptimized(this.context) + "\r\n");
        this.report.writeText(buf2, "\r\n");
        this.report.writeText(buf2, "Android: API" + Build.VERSION.SDK_INT + " ABI " + Build.CPU_ABI + "\r\n");
        this.report.writeText(buf2, "ROM: " + Build.DISPLAY + " " + Build.FINGERPRINT + "\r\n\r\n");
        this.report.writeText(buf2, "\r\n");

        // First value is whether SELinux is enforcing. The second is true only when it is
        // enforcing and root is also available.
        this.report.writeText(buf2, "SELinux: " + StorageUtils.isSelinuxEnforcing() + " / " + (StorageUtils.isSelinuxEnforcing() && ShellCommand.rootAvailable) + "\r\n");
        this.report.writeText(buf2, "\r\n");

        // check system arch
        String arch = "arm";
        String sysarch = System.getProperty("os.arch");
        if ((sysarch != null && sysarch.contains("x86")) || (sysarch != null && sysarch.startsWith("i") && sysarch.contains("86"))) {
            arch = "x86";
            if (sysarch.contains("_64")) arch = "x86_64";
        } else if ((sysarch != null && sysarch.contains("mips"))) {
            arch = "mips";
            if (sysarch.contains("64")) arch = "mips64";
        } else if (sysarch != null && sysarch.contains("arch64")) {
            arch = "arm64";
        }
        this.report.writeText(buf2, "Arch: " + arch + " (" + System.getProperty("os.arch") + ")\r\n");
        this.report.writeText(buf2, "\r\n");
        this.report.writeText(buf2, "Kernel: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + "\r\n");
        // Kernel build string taken from the first line of /proc/version.
        this.report.writeText(buf2, "Kernel version: " + CommonUtils.getFirstOutputLine("/proc/version") + "\r\n\r\n");
        this.report.writeText(buf2, "\r\n");

        try {
            // Check permissions
            PackageInfo packageInfo = this.context2.getPackageManager().getPackageInfo(this.context2.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    this.report.writeText(buf2, permission + ": " + (this.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) + "\r\n");
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
            this.report.writeText(buf2, "Fail to get permissions list\r\n");
        }
        this.report.writeText(buf2, "\r\n");
        // Lists every persisted Storage Access Framework URI grant held by the app.
        List<UriPermission> uris = this.context.getContentResolver().getPersistedUriPermissions();
        for (UriPermission uriPermission : uris) {
            this.report.writeText(buf2, "SAF permission: " + uriPermission.getUri() + "\r\n");
        }
        this.report.writeText(buf2, "\r\n");
        // The info file is closed before the settings provider adds its files to the report.
        this.report.closeWriter(buf2);
        UiUtils.getAppSettingsProvider().addSupportFiles(this.context2, this.report, dataPath, this);

        // add debug information if any
        if (CommonUtils.debugLogProcess != null) {
            Log.w("app.ui.settings", "Terminating debug process " + CommonUtils.debugLogProcess);
            CommonUtils.debugLogProcess.terminate();
            Log.w("app.ui.settings", "Terminated debug process " + CommonUtils.debugLogProcess);
            CommonUtils.debugLogProcess = null;
            String zipName = dataPath + "/support/debug.zip";
            CopyPlan cp = new CopyPlan(null, false, CommonUtils.createFileHandle(zipName), false, false);
            FileEntry debugBase = CommonUtils.createFileHandle(dataPath + "/support/debug.txt");
            cp.items.add(new PlanItem(null, debugBase));
            CommonUtils.createZipArchive(this.context2, cp, this);
            this.report.attachments.add(zipName);
        }

        // add app logcat
        this.reportStatus(70, 60, "Adding app logcat");
        // Removes any earlier logcat file first. logcat -d dumps the current buffer and exits, -v
        // time adds timestamps, and -f writes to the file that is then attached.
        new File(dataPath + "/support/logcat.txt").delete();
        new File(dataPath + "/support/logcat.txt").delete();
        lib3c_2.runScript(false, "logcat -d -v time -f " + dataPath + "/support/logcat.txt", 2000);
        this.report.attachments.add(dataPath + "/support/logcat.txt");
    }
}
