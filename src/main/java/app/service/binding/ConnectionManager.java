/*
 * Provides one process-wide ConnectionManager, built lazily as ConnectionManagerImpl under a
 * static lock, and a ServiceKey value type that identifies a service binding. bindService wraps
 * its arguments in a ServiceKey and passes it to the subclass's bindServiceCore. unbindService
 * takes a ServiceKey too, so the same action, package and flags are needed to pair an unbind with
 * its bind.
 */
package app.service.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import app.report.CommonUtils;

import java.util.Arrays;

public abstract class ConnectionManager {

    public static final Object lock = new Object();
    public static ConnectionManager instance;

    /**
     * The application context is stored rather than the caller's context; only the first caller's
     * context is ever used.
     */
    public static ConnectionManager getInstance(Context mContext) {
        synchronized (lock) {
            // The null check and the construction share the lock, so concurrent first calls build
            // only one instance.
            if (instance == null) {
                instance = new ConnectionManagerImpl(mContext.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * The boolean result of bindServiceCore is discarded, so callers learn of success only through
     * their ServiceConnection.
     */
    public final void bindService(String action, String packageName, int bindFlags, ServiceConnection serviceConnection, String s) {
        bindServiceCore(new ServiceKey(action, packageName, bindFlags), serviceConnection, s);
    }

    public abstract void unbindService(ServiceKey serviceKey, ServiceConnection serviceConnection, String s);

    public abstract boolean bindServiceCore(ServiceKey serviceKey, ServiceConnection serviceConnection, String s);

    /**
     * Identifies one binding by action, package, component and bind flags. This constructor always
     * leaves componentName null and passes action and packageName to requireNotEmpty.
     */
    public static final class ServiceKey {

        public final String action;
        public final String packageName;

        public final ComponentName componentName;
        public final int bindFlags;

        public ServiceKey(String action, String packageName, int bindFlags) {
            CommonUtils.requireNotEmpty(action);
            this.action = action;
            CommonUtils.requireNotEmpty(packageName);
            this.packageName = packageName;
            this.componentName = null;
            this.bindFlags = bindFlags;
        }

        /**
         * All four fields are compared, so the same action with other flags gives two distinct keys.
         */
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ServiceKey)) {
                return false;
            }
            ServiceKey other = (ServiceKey) obj;
            return CommonUtils.objectsEqual(this.action, other.action) && CommonUtils.objectsEqual(this.packageName, other.packageName)
                    && CommonUtils.objectsEqual(this.componentName, other.componentName) && this.bindFlags == other.bindFlags;
        }

        @Override
        public final int hashCode() {
            // bindFlags is boxed into the array, so the hash covers the same four fields that
            // equals compares.
            return Arrays.hashCode(new Object[]{this.action, this.packageName, this.componentName, bindFlags});
        }

        @Override
        public final String toString() {
            // Falls back to the flattened component name only when action is null.
            String str = this.action;
            return str == null ? this.componentName.flattenToString() : str;
        }

        /**
         * An action-based key produces an implicit intent limited to packageName by setPackage;
         * the component is set directly only when there is no action.
         */
        public final Intent toIntent() {
            if (this.action != null) {
                return new Intent(this.action).setPackage(this.packageName);
            }
            return new Intent().setComponent(this.componentName);
        }
    }
}
