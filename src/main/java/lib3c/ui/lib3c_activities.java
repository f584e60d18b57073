/*
 * Supplies app startup hooks: no main or popup activity class is given, and background
 * initialization may issue a pm grant of BATTERY_STATS for the app's own package.
 */
package lib3c.ui;

import android.content.Context;
import android.content.pm.PackageManager;

import app.host.ContextHost;
import ccc71.ui.AppHooks;

import lib3c.lib3c_2;

public class lib3c_activities implements AppHooks {
    @Override
    public Class<?> getMainActivityPopupClass() {
        return null;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return null;
    }

    @Override
    public void initBackground(ContextHost context) {
    	// Grant BATTERY_STATS through pm when it is not held yet
    	Context ctxt = context.getApplicationContext();
    	// checkRoot is evaluated first, so the permission is checked only when it returns true,
    	// and the command names this app's package from getPackageName.
    	if (lib3c_2.checkRoot() && ctxt.checkCallingOrSelfPermission(android.Manifest.permission.BATTERY_STATS)
    	    == PackageManager.PERMISSION_DENIED) {
    	    lib3c_2.runScriptDefault(true, "pm grant " + ctxt.getPackageName() + " android.permission.BATTERY_STATS");
    	}
    }

    @Override
    public void postInit(ContextHost context) {
    }
}
