/*
 * Wires the kiosk activity to the device view model and to device policy controls. KioskController
 * builds a supervisor scope on the main dispatcher, takes effects and multi-tap signals from the
 * view model fetched through GlobalKoin, and start() launches KioskLockContinuation and two
 * HostContinuation tasks that end when the activity is destroyed. Callback, as a flow collector,
 * shows message effects as toasts or runs KioskLockContinuation again. The web chrome client
 * passes page console text to the same view model, and DeviceOwnerManager sets lock-task packages
 * and user restrictions when the app is device owner and can remove its own owner status.
 */
package unnamed

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.UserManager
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.norvanix.kiosk.app.KioskActivity
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.copyTo
import java.nio.channels.WritableByteChannel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

interface Scope : CoroutineScope {
    val target: MotionOps
}

class KioskWebViewClient(val webView: KioskWebView) : WebViewClient()

class KioskWebChromeClient(val webView: KioskWebView) : WebChromeClient() {
    // The kiosk page reports the room status as console lines such as "LED_STATUS: OCCUPIED".
    override fun onConsoleMessage(message: android.webkit.ConsoleMessage): Boolean {
        // GlobalKoin.koin must already be set, or the !! throws a NullPointerException; the whole
        // console message text is wrapped unparsed in StatusReceived.
        GlobalKoin.koin!!.get(DeviceViewModel::class.java).onEvent(StatusReceived(message.message()))
        // Returning the superclass result leaves the default console handling in place after the
        // event is sent.
        return super.onConsoleMessage(message)
    }
}

class DefaultAction(val kind: Byte) : (Any?) -> Any? {
    /**
     * Ignores both the value and kind and always returns Unit.
     */
    override fun invoke(value: Any?): Any? = Unit
}

abstract class Controller {
    @JvmField
    var host: ControllerHost? = ControllerHost()

    abstract fun lifecycle(): Lifecycle

    abstract fun state(): ControllerState
}

class ControllerState(val effects: Flow<Any?>, val taps: Taps) {
    class Taps(val flow: Flow<Any?>)
}

class Callback(val host: Controller, val kind: Byte) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast requires the host to be a KioskController, and any other Controller fails with
        // ClassCastException on the first emit.
        val activity = (host as KioskController).activity
        when (kind.toInt()) {
            // Kind 0 shows only MessageEffect values as a long toast, silently skipping anything
            // else; every other kind runs KioskLockContinuation in mode 1 for each emitted value,
            // whatever it is.
            0 -> if (value is MessageEffect) Toast.makeText(activity, value.message, Toast.LENGTH_LONG).show()
            else -> KioskLockContinuation(activity, 1)(host.scope)
        }
    }
}

class ContextScope(override val coroutineContext: CoroutineContext) : Scope, TaskScope {
    /**
     * Each ContextScope creates its own MotionOps target, so scopes built from the same context do
     * not share one.
     */
    override val target = MotionOps()
}

// The view model's multi-tap reaches the kiosk screen through this flow.
class TapSignal : DeviceViewModel.TapHandler {
    /**
     * One extra buffer slot lets tryEmit succeed without suspending; while that slot is full, or
     * when nobody collects, the tap is dropped rather than queued.
     */
    val taps = MutableSharedFlow<Any?>(extraBufferCapacity = 1)

    override fun onMultiTap() {
        taps.tryEmit(Unit)
    }
}

class KioskController(@JvmField val activity: KioskActivity) : Controller() {
    @JvmField
    val scope = ContextScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Read once when the controller is built, so GlobalKoin must be ready before construction, not
     * just before start.
     */
    private val viewModel = GlobalKoin.koin!!.get(DeviceViewModel::class.java)
    /**
     * The cast requires the view model's tap handler to be a TapSignal, or construction throws
     * ClassCastException.
     */
    private val state = ControllerState(viewModel.effects, ControllerState.Taps((viewModel.tapHandler as TapSignal).taps))

    override fun lifecycle(): Lifecycle = activity.lifecycle

    override fun state() = state

    fun start() {
        // Cancelling the scope on ON_DESTROY stops all three tasks launched below together with
        // any later work in the scope.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) scope.cancel() })
        // KioskLockContinuation is launched in mode 0 here, while Callback uses mode 1; the two
        // HostContinuation launches differ only in their kind, 1 and 3.
        scope.launch { KioskLockContinuation(activity, 0)(scope) }
        scope.launch { HostContinuation(this@KioskController, 1)(scope) }
        scope.launch { HostContinuation(this@KioskController, 3)(scope) }
    }
}

object LifecycleUtil {
    suspend fun repeatOnLifecycle(lifecycle: Lifecycle, state: Lifecycle.State, block: HostContinuation) = coroutineScope {
        // The helper and the block each get a fresh ContextScope over the coroutineScope's
        // context, so both run as children of that scope.
        repeatOnLifecycleBlock(lifecycle, state, ContextScope(coroutineContext)) { block(ContextScope(coroutineContext)) }
    }

    /**
     * Returns the Job element of the context, or null when it has none.
     */
    fun fromContext(context: CoroutineContext): Any? = context[Job]
}

abstract class ShellRunner {
    companion object {
        /**
         * Copies at most limit bytes and returns how many were copied.
         */
        suspend fun copyTo(source: ByteReadChannel, target: WritableByteChannel, limit: Long): Long = source.copyTo(target, limit)

        suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
            kotlinx.coroutines.withContext(context, block)
    }
}

object Utils {
    @JvmStatic
    fun createHandle(mask: Int, initialVelocity: Float): AnimationState = AnimationState(0f, initialVelocity)

    @JvmStatic
    fun hashWith(hash: Int, factor: Int, value: Long): Int = (hash + value.hashCode()) * factor

    @JvmStatic
    fun builderOf(a: String, b: String, c: String, d: String, e: String): StringBuilder = StringBuilder(a).append(b).append(c).append(d).append(e)

    @JvmStatic
    fun appendPairs(sb: StringBuilder, a: String, b: String, c: String, d: String) {
        sb.append(a).append(b).append(c).append(d)
    }

    @JvmStatic
    fun finishPairs(sb: StringBuilder, a: String, b: String, c: String, d: String): String {
        // Appends to the caller's builder in place, so the builder keeps the added text after the
        // string is returned.
        appendPairs(sb, a, b, c, d)
        return sb.toString()
    }
}

class DeviceOwnerManager(private val context: Context) {
    private val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

    /**
     * Picks the first active admin from this package; the !! throws when there are no active
     * admins, and first throws NoSuchElementException when none matches.
     */
    private fun admin(): ComponentName = dpm.activeAdmins!!.first { it.packageName == context.packageName }

    fun isDeviceOwner(): Boolean = dpm.isDeviceOwnerApp(context.packageName)

    fun enforceLockdown() {
        // Does nothing unless the app is device owner, since the policy calls below need that
        // role.
        if (!isDeviceOwner()) return
        // Only this app's package is allowed into lock-task mode.
        dpm.setLockTaskPackages(admin(), arrayOf(context.packageName))
        applyRestrictions(true)
    }

    /**
     * The same switch adds or clears all five user restrictions and turns the keyguard and status
     * bar off when enabled, back on when not.
     */
    fun applyRestrictions(enabled: Boolean) {
        val admin = admin()
        for (r in arrayOf(UserManager.DISALLOW_FACTORY_RESET, UserManager.DISALLOW_SAFE_BOOT, UserManager.DISALLOW_ADD_USER,
            UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA, UserManager.DISALLOW_ADJUST_VOLUME)) {
            if (enabled) dpm.addUserRestriction(admin, r) else dpm.clearUserRestriction(admin, r)
        }
        dpm.setKeyguardDisabled(admin, enabled)
        dpm.setStatusBarDisabled(admin, enabled)
    }

    fun removeActiveAdmin() {
        // The admin component is looked up first, while the app is still device owner and its
        // admin is still active.
        val admin = admin()
        dpm.clearDeviceOwnerApp(context.packageName)
        dpm.removeActiveAdmin(admin)
    }
}
