/*
 * Requests a package's update info with a bundle and Binder callback.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

public interface AppUpdateServiceApi {
    void requestUpdateInfo(String packageName, Bundle bundle, AppUpdateCallback callback) throws RemoteException;
}
