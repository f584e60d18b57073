/*
 * Resets the shared app context on every broadcast it receives, and when this app's own package is
 * replaced it sets up a WorkerThread2 whose work clears the hue drawable cache, then runs an
 * Initializer loaded by reflection.
 */
package lib3c.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.task.WorkerThread2;
import ccc71.ui.HueDrawables;
import ccc71.ui.Initializer;

import lib3c.lib3c;

public class lib3c_application_updated extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // This runs before the action check, so the context is stored even for broadcasts that are
        // otherwise ignored.
        lib3c.setAppContext(context);
        if ("android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction())) {

            new WorkerThread2() {
                @Override
                public void work() {
                    HueDrawables.clearHueCache(context);
                }
            };
            // optional update handler, falls back to doing nothing when absent
            Initializer initializer;
            // Any exception while loading, instantiating or casting the class swaps in a
            // do-nothing Initializer, so the initialize call below never gets a null reference.
            try {
                initializer = (Initializer) Class.forName("lib3c.ui.lib3c_updated").newInstance();
            }
            catch (Exception e) {
                initializer = ctx -> {
                };
            }

            initializer.initialize(context);
        }

    }

}
