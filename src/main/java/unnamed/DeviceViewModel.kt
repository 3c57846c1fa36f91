/*
 * Device screen state: a sealed set of events, flows for effects, a flag, the LED state and the
 * selected item, and a main-thread scope where events are handled. showOn mirrors LED states onto
 * a repository, ToggleController switches LEDs white or dark, and the tagged lambda forwards a
 * flow to a channel or replays a delayed event through onEvent.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

sealed class DeviceEvent

class StatusReceived(val status: String) : DeviceEvent()

class MessageRequested(val message: String) : DeviceEvent()

object PrimaryAction : DeviceEvent()

object SecondaryAction : DeviceEvent()

class Tapped : DeviceEvent()

class ItemSelected(val item: Any?) : DeviceEvent()

/**
 * Carries an event to handle after delayMillis; TaggedSuspendLambda waits, then passes it to
 * onEvent.
 */
class DelayedEvent(val delayMillis: Long, val event: DeviceEvent) : DeviceEvent()

object StopUpdates : DeviceEvent()

object SetFlag : DeviceEvent()

object EffectRequested : DeviceEvent()

class MessageEffect(val message: String)

object SimpleEffect

class SolidLed(val color: String)

class AnimatedLed

class DeviceViewModel(
    val tapHandler: TapHandler,
    val primaryAction: suspend () -> Unit = {},
    val secondaryAction: suspend () -> Unit = {},
    val updates: suspend () -> Unit = {},
) {
    fun interface TapHandler {
        fun onMultiTap()
    }

    // SupervisorJob keeps one failed handler from cancelling the rest; immediate dispatch runs at
    // once when already on the main thread.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    // No replay or buffer: emit waits for every subscriber, and with none the effect is dropped.
    val effects = MutableSharedFlow<Any>()
    val flag = MutableStateFlow(false)
    // Null until a state is set; showOn does nothing for null or other values.
    val ledState = MutableStateFlow<Any?>(null)
    val selectedItem = MutableStateFlow<Any?>(null)
    var tapCount = 0
    var lastTapTime = 0L
    var updatesJob: Job? = null
    var delayedJob: Job? = null

    fun runPrimaryAction(continuation: Continuation<Any?>): Any? = primaryAction.startCoroutineUninterceptedOrReturn(continuation)

    fun runSecondaryAction(continuation: Continuation<Any?>): Any? = secondaryAction.startCoroutineUninterceptedOrReturn(continuation)

    // Each event gets its own coroutine in scope; the returned Job lets callers wait or cancel.
    fun onEvent(event: DeviceEvent): Job = CoroutineBuilders.launch(scope, null, null, DeviceStateSuspendLambda(event, this, null, 2), 3)

    // Solid states light the LEDs in their colour; the animated state blinks them until the next state.
    // The collection runs in the given scope (a screen's, so that it ends with the screen).
    fun showOn(leds: Repository, scope: CoroutineScope = this.scope): Job = scope.launch {
        // collectLatest cancels the block for the previous state when a new one arrives, ending a
        // blink; coroutineScope waits for the launched toggling before the block ends.
        ledState.collectLatest { state ->
            when (state) {
                is SolidLed -> leds.onEvent(LedOn(state.color))
                is AnimatedLed -> coroutineScope { CoroutineBuilders.launch(this, null, null, DeviceStateSuspendLambda(ToggleController(), leds, null, 5), 3) }
            }
        }
    }
}

fun MutableSharedFlow<Any>.emit(continuation: Continuation<Any?>, value: Any): Any? =
    suspend { emit(value) }.startCoroutineUninterceptedOrReturn(continuation)

class ToggleController {
    // Enabled shows white (#FFFFFF); disabled sends LedDark.
    fun setEnabled(target: ToggleTarget, enabled: Boolean, continuation: Continuation<Any?>): Any? =
        suspend { target.onEvent(if (enabled) LedOn("#FFFFFF") else LedDark) }.startCoroutineUninterceptedOrReturn(continuation)
}

typealias ToggleTarget = Repository

class DeviceViewModelLambda(val viewModel: DeviceViewModel, completion: Continuation<Any?>?, val kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = viewModel.updates()
}

class TaggedSuspendLambda(val first: Any?, val second: Any?, completion: Continuation<Any?>?, val kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? = when (kind.toInt()) {
        // Kind 12 sends each item of the flow to the channel; any other kind expects a
        // DeviceViewModel and a DelayedEvent.
        12 -> (first as Flow<Any?>).collect(ForwardingCollector(second as SendChannel<Any?>, 0))
        else -> {
            // DelayedEvent(500, PrimaryAction) waits 500 ms, then launches PrimaryAction's
            // handling.
            delay((second as DelayedEvent).delayMillis)
            (first as DeviceViewModel).onEvent(second.event)
        }
    }
}
