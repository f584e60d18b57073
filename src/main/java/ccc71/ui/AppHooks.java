package ccc71.ui;

import app.host.ContextHost;

/**
 * Provides hooks for customizing the main activity behavior.
 */
public interface AppHooks {

    /**
     * Returns the main activity class.
     * 
     * @return The main activity class
     */
    Class<?> getMainActivityClass();

    /**
     * Returns the popup activity class.
     * 
     * @return The popup activity class
     */
    Class<?> getMainActivityPopupClass();

    /**
     * Called for background initialization.
     * 
     * @param context The context host
     */
    void initBackground(ContextHost context);

    /**
     * Called after initialization.
     * 
     * @param context The context host
     */
    void postInit(ContextHost context);
}
