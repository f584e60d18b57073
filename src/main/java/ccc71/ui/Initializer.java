package ccc71.ui;

import android.content.Context;

/**
 * Interface for modules to initialize.
 */
public interface Initializer {

    /**
     * Initialize the module.
     *
     * @param context The current context.
     */
    void initialize(Context context);
}
