/*
 * Moves a KioskActivity into or out of lock-task mode, where branch 0 enforces device-owner
 * lockdown, starts the lock task and broadcasts a hide intent, and any other branch reverses this
 * and broadcasts show.
 */
package unnamed

import android.content.Intent
import com.norvanix.kiosk.app.KioskActivity

internal class KioskLockContinuation(private val activity: KioskActivity, private val branch: Byte) {
    suspend operator fun invoke(scope: Scope) {
        when (branch.toInt()) {
            0 -> {
                val mgr = activity.deviceOwnerLazy.value as DeviceOwnerManager
                mgr.enforceLockdown()
                activity.startLockTask()
                activity.sendBroadcast(Intent("elc.view.hide"))
            }
            else -> {
                activity.stopLockTask()
                val mgr = activity.deviceOwnerLazy.value as DeviceOwnerManager
                // Restrictions are lifted and the admin removed only while isDeviceOwner holds;
                // otherwise only the lock task stops.
                if (mgr.isDeviceOwner()) {
                    mgr.applyRestrictions(false)
                    mgr.removeActiveAdmin()
                }
                activity.sendBroadcast(Intent("elc.view.show"))
            }
        }
    }
}
