package app.service.binding;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder interface returning a wrapped object and an int value.
 */
public interface IObjectWrapperHolder extends IInterface {
    /**
     * A remote call; a failed transaction throws RemoteException.
     */
    int getVersion() throws RemoteException;

    IObjectWrapper getWrapper() throws RemoteException;
}
