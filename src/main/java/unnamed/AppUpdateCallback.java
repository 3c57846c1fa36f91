/*
 * Binder with no members of its own, passed to requestUpdateInfo.
 */
package unnamed;

import android.os.Binder;

public class AppUpdateCallback extends Binder {
}
