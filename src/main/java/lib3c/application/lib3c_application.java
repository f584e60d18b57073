/*
 * Sets up process-wide state when the app starts: onCreate registers the shared application
 * context, the activity controller and the UI language, then puts the rest of the setup in the
 * work() override of a WorkerThread2. That work finds a usable context, prepares the crash report
 * folder, installs the crash handler once, loads shortcuts, applies the theme to each context it
 * knows, may start the shortcut service, and ends with initLibrary. The language is applied again
 * on every configuration change.
 */
package lib3c.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import ccc71.license.LicenseChecker;
import app.prefs.AppPrefs;
import app.report.CommonUtils;
import app.task.WorkerThread2;
import ccc71.ui.UiUtils;

import java.io.File;

import lib3c.lib3c;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.lib3c_shortcut_service;

public class lib3c_application extends MultiDexApplication {
    @Override
    public void onCreate() {
        /* Register the application context */
        lib3c.setAppContext(this);
        // The context is registered ahead of super.onCreate, so it is already set for any code
        // that runs during the superclass setup.
        super.onCreate();

        /* Register the activity controller */
        lib3c_activity_control.instance = new lib3c_activity_control();

        // Update language right away
        UiUtils.setLanguage(this, AppPrefs.getLanguage(this));

        // Run remaining initialization in a worker
        new WorkerThread2(10) {
            @Override
            public void work() {
                // Resolve application context
                Context ctx = lib3c_application.this.getApplicationContext();
                // If getApplicationContext gives null, the application object itself is used, so
                // the steps below never work on a null context.
                if (ctx == null) {
                    ctx = lib3c_application.this;
                }

                // Set crash file path
                CommonUtils.logFilePath = AppPrefs.getDataDirectory(ctx) + "support/crash_reports.txt";

                // Create the crash file's parent folder
                try {
                    // The path always ends in "support/crash_reports.txt", so there is a parent
                    // folder to create; a failed mkdirs is only logged.
                    File f = new File(CommonUtils.logFilePath);
                    File dir = f.getParentFile();
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            Log.e("3c.lib", "Failed to create directory structure for crash file");
                        }
                    }
                } catch (Throwable e) {
                    // Throwable is caught so that a failure here cannot stop the crash handler,
                    // theme and shortcut setup below.
                    Log.e("3c.lib", "Failed to create path to crash file", e);
                }

                // Change default exception handler
                if (CommonUtils.defaultExceptionHandler == null) {
                    // defaultExceptionHandler is non-null once installed, so this block runs at
                    // most once per process.
                    Log.w("3c.lib", "Loading exception handler onto file " + CommonUtils.logFilePath);
                    // The handler that was active before installation is kept in
                    // previousExceptionHandler.
                    CommonUtils.previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

                    // The installed version name becomes the report suffix; if the package lookup
                    // fails, "undefined" is used instead.
                    try {
                        PackageInfo packInfo = lib3c.getAppContext().getPackageManager().getPackageInfo(lib3c.getAppContext().getPackageName(), 0);
                        CommonUtils.reportSuffix = packInfo.versionName;
                    } catch (PackageManager.NameNotFoundException nnfe) {
                        CommonUtils.reportSuffix = "undefined";
                    }

                    // The previous handler was read above, before this replacement, so it holds
                    // the earlier handler and not this one.
                    CommonUtils.defaultExceptionHandler = CommonUtils::handleUncaughtException;

                    Thread.setDefaultUncaughtExceptionHandler(CommonUtils.defaultExceptionHandler);
                }

                lib3c.isAvailable();

                UiUtils.loadShortcuts(ctx);

                // Apply the theme to all known contexts
                int theme = UiUtils.getThemeId();
                // The same theme id is applied to the application, the resolved context when it
                // differs, the base context and the registered app context.
                lib3c_application.this.setTheme(theme);
                if (ctx != lib3c_application.this) {
                    ctx.setTheme(theme);
                }
                lib3c_application.this.getBaseContext().setTheme(theme);
                lib3c.getAppContext().setTheme(theme);

                // Start shortcut service when a notification shortcut is set
                if (AppPrefs.getNotificationShortcut(ctx) != -1) {
                    CommonUtils.startServiceSafely(ctx, new Intent(ctx, lib3c_shortcut_service.class));
                }

                // Runs last, after crash handling, language, shortcuts and theme are all in place.
                lib3c_application.this.initLibrary();
            }
        };
    }

    /**
     * Public and not final, so a subclass can override this step; here it only runs the license
     * check.
     */
    public void initLibrary() {
        LicenseChecker.check(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Handle language change
        try {
            // Any exception is logged rather than thrown, so a failed language lookup does not
            // break the configuration change.
            UiUtils.setLanguage(this, AppPrefs.getLanguage(this));
        } catch (Exception e) {
            Log.e("3c.app", "Failed to change language", e);
        }
    }
}
