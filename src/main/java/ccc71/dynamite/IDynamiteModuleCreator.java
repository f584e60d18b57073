/*
 * Declares a binder-style interface for local and remote module creation that, unlike
 * IDynamiteLoader, also takes an extra IObjectWrapper argument; both calls may throw
 * RemoteException.
 */
package ccc71.dynamite;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IDynamiteModuleCreator extends IInterface {
    IObjectWrapper createModule(IObjectWrapper contextWrapper, String moduleId, int version, IObjectWrapper extraWrapper) throws RemoteException;

    IObjectWrapper createRemoteModule(IObjectWrapper contextWrapper, String moduleId, int version, IObjectWrapper extraWrapper) throws RemoteException;
}
