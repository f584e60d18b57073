package app.service.binding;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.zzk;
import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder interface answering a yes/no question for a {@link zzk} and a wrapped object.
 */
public interface IAccessVerifier extends IInterface {
    /**
     * A remote call: a failed transaction throws RemoteException instead of returning false.
     */
    boolean verifyAccess(zzk zzkVar, IObjectWrapper iObjectWrapper) throws RemoteException;
}
