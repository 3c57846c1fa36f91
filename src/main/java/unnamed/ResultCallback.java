/*
 * Receives parsed activity results and only logs them at debug level through Timber.
 */
package unnamed;

import timber.log.Timber;

public final class ResultCallback {
    public void onActivityResult(Object result) {
        Timber.d("Activity result: %s", result);
    }
}
