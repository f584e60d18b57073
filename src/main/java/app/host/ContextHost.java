/*
 * Exposes a host's application Context, its lifecycle hooks and registration of state listeners.
 */
package app.host;

import android.content.Context;

import app.callback.StateListenerBase;

public interface ContextHost {
   Context getApplicationContext();

   void load();

   boolean isFinishing();

   void addCallback(StateListenerBase listener);

   void release();
}
