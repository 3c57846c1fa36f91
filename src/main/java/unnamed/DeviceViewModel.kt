package unnamed

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

sealed class DeviceEvent

class StatusReceived(val status: String) : DeviceEvent()

class MessageRequested(val message: String) : DeviceEvent()

object PrimaryAction : DeviceEvent()

object SecondaryAction : DeviceEvent()

class Tapped : DeviceEvent()

class ItemSelected(val item: Any?) : DeviceEvent()

class DelayedEvent : DeviceEvent()

object StopUpdates : DeviceEvent()

object SetFlag : DeviceEvent()

object EffectRequested : DeviceEvent()

class MessageEffect(val message: String)

object SimpleEffect

class SolidLed(val color: String)

class AnimatedLed

class DeviceViewModel(val tapHandler: TapHandler) {
    fun interface TapHandler {
        fun onMultiTap()
    }

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val effects = MutableSharedFlow<Any>()
    val flag = MutableStateFlow(false)
    val ledState = MutableStateFlow<Any?>(null)
    val selectedItem = MutableStateFlow<Any?>(null)
    var tapCount = 0
    var lastTapTime = 0L
    var updatesJob: Job? = null
    var delayedJob: Job? = null

    fun runPrimaryAction(continuation: wx): Any? = TODO("gap")

    fun runSecondaryAction(continuation: wx): Any? = TODO("gap")
}

object gu0 {
    fun r(viewModel: DeviceViewModel): CoroutineScope = viewModel.scope
}

fun <T> MutableStateFlow<T>.h(expect: T, update: T): Boolean = compareAndSet(expect, update)

fun Job.h(cause: CancellationException?) = cancel(cause)

fun MutableSharedFlow<Any>.b(continuation: wx, value: Any): Any? =
    suspend { emit(value) }.startCoroutineUninterceptedOrReturn(continuation)

class ToggleController {
    fun setEnabled(target: ToggleTarget, enabled: Boolean, continuation: wx): Any? = TODO("gap")
}

typealias ToggleTarget = Repository

class DeviceViewModelLambda(val viewModel: DeviceViewModel, completion: wx?, val kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = TODO("gap")
}

class TaggedSuspendLambda(val a: Any?, val b: Any?, completion: wx?, val kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = when (kind.toInt()) {
        12 -> (a as wb0).collect(ForwardingCollector(b as ms1, 0))
        else -> TODO("gap")
    }
}
