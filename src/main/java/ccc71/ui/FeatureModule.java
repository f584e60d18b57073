package ccc71.ui;

import android.content.Context;

/**
 * Interface for modules to integrate with the activity code.
 */
public interface FeatureModule {

    /**
     * Returns the module-specific header resource ID.
     *
     * @return a resource ID
     */
    int getHeaderId();

    /**
     * Returns the settings activity class for this module.
     *
     * @return the settings activity class
     */
    Class<?> getSettingsActivity();

    /**
     * Adds module-specific support files to the support email.
     *
     * @param context The current context
     * @param supportEmail The support mailer to add files to
     * @param root The root path
     * @param marker Marker
     */
    void addSupportFiles(Context context, SupportMailer supportEmail, String root, Marker marker);

    /**
     * Updates module-specific paths.
     *
     * @param context The current context
     * @param oldPackage The package name to replace in stored paths
     * @param newPackage The package name that replaces it
     */
    void updatePaths(Context context, String oldPackage, String newPackage);

    /**
     * Runs any module-specific widget export.
     *
     * @param context The current context
     */
    void exportWidgets(Context context);
}
