/*
 * Declares a binder-style interface that reports module versions and creates modules by id, with
 * local and remote variants of each; contexts and created modules cross it wrapped as
 * IObjectWrapper, and every call may throw RemoteException.
 */
package ccc71.dynamite;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IDynamiteLoader extends IInterface {
    int getModuleVersion(IObjectWrapper contextWrapper, String moduleId, boolean checkRemote) throws RemoteException;

    IObjectWrapper createModule(IObjectWrapper contextWrapper, String moduleId, int version) throws RemoteException;

    int getVersion() throws RemoteException;

    int getRemoteModuleVersion(IObjectWrapper contextWrapper, String moduleId, boolean checkRemote) throws RemoteException;

    IObjectWrapper createRemoteModule(IObjectWrapper contextWrapper, String moduleId, int version) throws RemoteException;
}
