/*
 * Client-side Binder proxy for a remote app update service. requestUpdateInfo packs the interface
 * descriptor, package name, bundle and callback into a parcel and sends transaction code 2 one-way
 * through the wrapped binder. asBinder hands back that same binder.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class AppUpdateServiceProxy implements AppUpdateServiceApi, IInterface {
    public final IBinder binder;

    public AppUpdateServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void requestUpdateInfo(String packageName, Bundle bundle, AppUpdateCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
        data.writeString(packageName);
        // The 1 marks a non-null parcelable ahead of the bundle's contents, so a null bundle
        // throws here instead of being sent.
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        // The callback travels as a binder reference, the only route back for results because the
        // one-way call returns nothing.
        data.writeStrongBinder(callback);
        try {
            // A one-way call has no reply parcel and does not wait. The parcel is recycled even if
            // transact throws.
            this.binder.transact(2, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
