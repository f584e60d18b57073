/*
 * Tracks one binding. connect sets the state to binding, binds through the owner's connection
 * tracker and, when that succeeds, schedules message 1 for this key after the owner's bind
 * timeout. The connect and disconnect callbacks run under the owner's connectionLock. Each one
 * cancels that pending message, records the binder and component, forwards the event to every
 * registered callback, and then sets the state to 1 or 2.
 */
package app.service.binding;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

/**
 * Binds to the service of one {@link ConnectionManager.ServiceKey} and forwards connection
 * events to the registered callbacks.
 */
public final class ServiceConnectionProxy implements ServiceConnection {
    public final Set<ServiceConnection> callbacks;
    public final ConnectionManager.ServiceKey key;
    public final ConnectionManagerImpl owner;
    public boolean bound;
    public ComponentName componentName;
    public IBinder binder;
    // 1 = connected, 2 = disconnected, 3 = binding
    public int state;

    public ServiceConnectionProxy(ConnectionManagerImpl owner, ConnectionManager.ServiceKey key) {
        this.owner = owner;
        this.key = key;
        this.callbacks = new HashSet<>();
        // Starts as disconnected (2) until connect runs.
        this.state = 2;
    }

    public final void connect(String str) {
        this.state = 3;
        this.bound = this.owner.connectionTracker.bindService(this.owner.context, this.key.toIntent(), this, this.key.bindFlags);
        if (this.bound) {
            // The message carries the key as its object, which lets the callbacks cancel exactly
            // this binding's timeout with removeMessages(1, key).
            owner.handler.sendMessageDelayed(owner.handler.obtainMessage(1, this.key), owner.bindTimeoutMillis);
            return;
        }
        // A failed bind resets the state to disconnected and still asks the tracker to unbind.
        this.state = 2;
        try {
            owner.connectionTracker.unbindService(this.owner.context, this);
        } catch (IllegalArgumentException e) {
            // the connection was not registered
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (owner.connectionLock) {
            owner.handler.removeMessages(1, key);
            binder = iBinder;
            this.componentName = componentName;
            for (ServiceConnection next : callbacks) {
                next.onServiceConnected(componentName, iBinder);
            }
            // The state changes after forwarding, so callbacks still see the binding state (3)
            // while they run.
            state = 1;
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (owner.connectionLock) {
            owner.handler.removeMessages(1, key);
            // The binder is cleared so no stale binder is kept after a disconnect.
            binder = null;
            this.componentName = componentName;
            for (ServiceConnection next : callbacks) {
                next.onServiceDisconnected(componentName);
            }
            this.state = 2;
        }
    }

}
