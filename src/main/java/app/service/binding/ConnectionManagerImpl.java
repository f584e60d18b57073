/*
 * Shares service bindings: callers bind and unbind by ServiceKey, and each key keeps one
 * ServiceConnectionProxy that holds every ServiceConnection registered for it. bindServiceCore
 * creates and connects the proxy on first use, and later callers reuse it. unbindService drops the
 * binding once the last callback is removed. Handler message 1, carrying a ServiceKey, reports a
 * disconnection for a proxy still in state 3. The map and the proxy fields are only read or
 * changed while connectionLock is held.
 */
package app.service.binding;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * The ConnectionManager that getInstance creates: one ServiceConnectionProxy per ServiceKey, shared by
 * every connection bound to that key. A bind still unanswered after bindTimeoutMillis (message 1) is
 * reported as a disconnection.
 */
public final class ConnectionManagerImpl extends ConnectionManager implements Handler.Callback {
    /**
     * Holds at most one proxy per key. An entry is removed once its last callback is unbound.
     */
    public final HashMap<ServiceKey, ServiceConnectionProxy> connections = new HashMap<>();
    public final Object connectionLock = new Object();
    public final Context context;
    public final Handler handler;
    public final long bindTimeoutMillis = 5000L;
    public final ConnectionTracker connectionTracker = new ConnectionTracker();

    public ConnectionManagerImpl(Context context) {
        // Keeps the application context, so this manager holds no reference to the caller's
        // activity.
        this.context = context.getApplicationContext();
        // Messages run handleMessage on the main thread.
        this.handler = new Handler(context.getMainLooper(), this);
    }

    @Override
    public boolean bindServiceCore(ServiceKey serviceKey, ServiceConnection serviceConnection, String s) {
        synchronized (connectionLock) {
            // The callback is added before connect, so the proxy already holds it when the
            // connection result comes.
            ServiceConnectionProxy proxy = connections.get(serviceKey);
            if (proxy == null) {
                proxy = new ServiceConnectionProxy(this, serviceKey);
                proxy.callbacks.add(serviceConnection);
                proxy.connect(s);
                connections.put(serviceKey, proxy);
            } else {
                proxy.callbacks.add(serviceConnection);
                // State 1 delivers the cached component and binder at once. In state 2 the proxy
                // connects again. In any other state the new callback waits for the pending
                // result.
                if (proxy.state == 1)
                    serviceConnection.onServiceConnected(proxy.componentName, proxy.binder);
                else if (proxy.state == 2)
                    proxy.connect(s);
            }
            // The result is the proxy's bound flag, which may come from an earlier caller's bind.
            return proxy.bound;
        }
    }

    @Override
    public void unbindService(ServiceKey serviceKey, ServiceConnection serviceConnection, String s) {
        synchronized (connectionLock) {
            ServiceConnectionProxy proxy = connections.get(serviceKey);
            // remove returns false for a connection that was never registered, so that call
            // changes nothing. Teardown happens only when the last callback leaves.
            if (proxy != null && proxy.callbacks.remove(serviceConnection) && proxy.callbacks.isEmpty()) {
                connections.remove(serviceKey);
                if (proxy.bound) connectionTracker.unbindService(context, proxy);
                proxy.bound = false;
                // State 2 marks the proxy as unbound. The proxy has already left the map, so a
                // later bind for the same key creates a new one.
                proxy.state = 2;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other message codes are left to the Handler by returning false.
        if (msg.what != 1) return false;
        synchronized (connectionLock) {
            ServiceConnectionProxy proxy = connections.get((ServiceKey) msg.obj);
            // msg.obj must be a ServiceKey. Proxies that left state 3 in the meantime, or were
            // removed, are not reported.
            if (proxy != null && proxy.state == 3)
                proxy.onServiceDisconnected(proxy.componentName);
        }
        return true;
    }

    /** Binds and unbinds through the context. */
    public static final class ConnectionTracker {
        public boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags) {
            // BIND_AUTO_CREATE is always added to the caller's flags, so the service is created if
            // it is not running.
            return context.bindService(intent, connection, flags | Context.BIND_AUTO_CREATE);
        }

        public void unbindService(Context context, ServiceConnection connection) {
            context.unbindService(connection);
        }
    }
}
