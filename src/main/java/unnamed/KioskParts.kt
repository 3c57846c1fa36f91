package unnamed

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.UserManager
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.copyTo
import java.nio.channels.WritableByteChannel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

interface Scope : CoroutineScope {
    val target: MotionOps
}

typealias ValueStream<T> = MutableStateFlow<T>

class StreamAdapter<T>(private val source: Flow<T>, private val kind: Byte) : Flow<T> by source

class KioskWebViewClient(val webView: KioskWebView) : WebViewClient()

class KioskWebChromeClient(val webView: KioskWebView) : WebChromeClient()

class DefaultAction(val kind: Byte) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = Unit
}

abstract class Controller {
    @JvmField
    var host: ControllerHost? = null

    abstract fun lifecycle(): Lifecycle

    abstract fun state(): ControllerState
}

class ControllerState(val handler: Flow<Any?>, val secondary: Secondary) {
    class Secondary(val listener: Flow<Any?>)
}

suspend fun Flow<Any?>.perform(callback: Callback) = collect(callback)

class Callback(val host: Controller, val kind: Byte) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?): Unit = TODO("gap")
}

object LifecycleUtil {
    suspend fun repeatOnLifecycle(lifecycle: Lifecycle, state: Lifecycle.State, block: HostContinuation): Unit = TODO("gap")

    fun fromContext(context: CoroutineContext): Any? = TODO("gap")
}

abstract class ShellRunner {
    companion object {
        suspend fun copyTo(source: ByteReadChannel, target: WritableByteChannel, limit: Long): Long = source.copyTo(target, limit)

        suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
            kotlinx.coroutines.withContext(context, block)
    }
}

object Utils {
    suspend fun <T> first(flow: Flow<T>): T = flow.first()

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
        appendPairs(sb, a, b, c, d)
        return sb.toString()
    }
}

class DeviceOwnerManager(private val context: Context) {
    private val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

    private fun admin(): ComponentName = dpm.activeAdmins!!.first { it.packageName == context.packageName }

    fun isDeviceOwner(): Boolean = dpm.isDeviceOwnerApp(context.packageName)

    fun enforceLockdown() {
        if (!isDeviceOwner()) return
        dpm.setLockTaskPackages(admin(), arrayOf(context.packageName))
        applyRestrictions(true)
    }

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
        val admin = admin()
        dpm.clearDeviceOwnerApp(context.packageName)
        dpm.removeActiveAdmin(admin)
    }
}
