package app.service.binding;

import android.os.IInterface;

/**
 * Binder interface with no methods.
 */
public interface IRemoteCallbacks extends IInterface {
}
