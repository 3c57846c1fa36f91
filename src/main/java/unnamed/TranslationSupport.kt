/*
 * Provides adapters between continuation-passing callers and suspend code, plus the suspend
 * lambdas that share flows, load translation caches and drain drag events. CoroutineHelpers.call
 * starts a suspend block directly on the caller's continuation and returns either the result or
 * the suspension marker, and most extension functions here route through it. SuspendBlock chooses
 * its behavior by kind: 3 handles SharingCommand values for a shared flow, 6 loads translations
 * through TextSource.readCache, and any other kind receives drag events until a stop or cancel
 * arrives. The remaining classes are flow wrappers, holders and interfaces used along those paths.
 */
package unnamed

import android.graphics.Rect
import android.util.Log
import android.view.ScrollCaptureSession
import androidx.compose.foundation.MutatePriority
import androidx.lifecycle.Lifecycle
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeout

typealias CoroutineContinuation = Continuation<Any?>
typealias CoroutineContextHolder = CoroutineContext
typealias CoroutineBlock = (Any?, Any?) -> Any?
typealias WorkScope = CoroutineScope
typealias DataFlow = Flow<Any?>
typealias FlowSubscriber = Flow<Any?>
typealias SharedFlowState = MutableSharedFlow<Any?>
typealias StartPolicy = SharingStarted

suspend fun FlowSubscriber.collectInto(collector: FlowCollector<Any?>) = collect(collector)

fun SharedFlowState.subscriptionCount(): StateFlow<Int> = subscriptionCount

fun StartPolicy.commands(subscriptionCount: StateFlow<Int>): Flow<SharingCommand> = command(subscriptionCount)

fun Flow<Any?>.collect(collector: FlowCollector<Any?>, continuation: CoroutineContinuation): Any? =
    CoroutineHelpers.call(continuation) { collect(collector) }

fun ReceiveChannel<*>.receive(continuation: CoroutineContinuation): Any? = CoroutineHelpers.call(continuation) { receive() }

object CoroutineHelpers {
    /**
     * startCoroutineUninterceptedOrReturn runs block on the current thread without a dispatcher.
     * If block suspends, it returns COROUTINE_SUSPENDED and the result later arrives through
     * continuation. The cast lets callers pass continuations of any type.
     */
    @Suppress("UNCHECKED_CAST")
    fun call(continuation: Continuation<*>, block: suspend () -> Any?): Any? =
        block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)

    fun isActive(scope: WorkScope): Boolean = scope.isActive

    /**
     * Drops a value only when it equals, by ==, the value emitted just before it.
     */
    fun distinctUntilChanged(flow: Flow<Any?>): Flow<Any?> = flow.distinctUntilChanged()

    /**
     * first(predicate) throws NoSuchElementException if the flow completes without a match.
     */
    fun firstMatching(flow: Flow<Any?>, predicate: suspend (Any?) -> Boolean, continuation: CoroutineContinuation): Any? =
        call(continuation) { flow.first(predicate) }

    /**
     * coroutineScope returns only after every child launched inside block has completed.
     */
    fun runScoped(block: ScopedBlock, continuation: CoroutineContinuation): Any? = call(continuation) { coroutineScope { block(this) } }
}

object ContextUtils {
    /**
     * True when the context holds no Job; otherwise it reports that job's isActive.
     */
    fun isActive(context: CoroutineContext): Boolean = context.isActive
}

object FlowOps {
    fun buffer(flow: Flow<Any?>, capacity: Int): Flow<Any?> = flow.buffer(capacity)
}

class NoOpCollector : FlowCollector<Any?> {
    /**
     * Discards every value, so collecting with it only runs the flow for its side effects.
     */
    override suspend fun emit(value: Any?) {}

    companion object {
        @JvmField val INSTANCE = NoOpCollector()
    }
}

object StartPolicies {
    /**
     * Eagerly starts sharing at once and Lazily at the first subscriber; neither policy ever
     * stops.
     */
    val EAGER: StartPolicy = SharingStarted.Eagerly
    val LAZY: StartPolicy = SharingStarted.Lazily
}

object ContextKeys {
    @JvmField val job: CoroutineContext.Key<Job> = Job
    /**
     * A fresh key object distinct from every other key; a lookup under it yields null unless an
     * element registers itself with it.
     */
    @JvmField val excludedKey = object : CoroutineContext.Key<CoroutineContext.Element> {}
}

object Failures {
    fun unsupported(): Nothing = throw UnsupportedOperationException()
}

object ResultChecks {
    fun throwOnFailure(result: Any?) = KotlinResults.throwOnFailure(result)
}

class TimeoutTask(val timeMillis: Long, val continuation: CoroutineContinuation)

object TimeoutSupport {
    /**
     * withTimeout throws TimeoutCancellationException if block has not finished within timeMillis;
     * zero or a negative time times out at once.
     */
    fun startTimeout(task: TimeoutTask, block: SuspendBlock): Any? =
        CoroutineHelpers.call(task.continuation) { withTimeout(task.timeMillis) { block(this) } }
}

class LockHandle(val mutex: Mutex = Mutex()) {
    /**
     * Locks without an owner, so the matching unlock must be given null; a non-null owner does not
     * match and makes unlock throw IllegalStateException.
     */
    fun lock(continuation: CoroutineContinuation): Any? = CoroutineHelpers.call(continuation) { mutex.lock() }

    fun unlock(owner: Any?) = mutex.unlock(owner)
}

object AndroidDispatchers {
    val main: MainCoroutineDispatcher get() = Dispatchers.Main
}

abstract class SuspendLambdaBase(arity: Int, completion: CoroutineContinuation?) : ContinuationLambda(arity, completion) {
    fun currentContext(): CoroutineContext = context
}

class SuspendBlock(private val first: Any?, private val second: Any?, private val third: Any?, continuation: CoroutineContinuation?, private val kind: Int) : suspend (Any?) -> Any? {
    constructor(first: Any?, second: Any?, continuation: CoroutineContinuation?, kind: Int) : this(first, second, null, continuation, kind)

    override suspend fun invoke(value: Any?): Any? = when (kind) {
        3 -> {
            // Kind 3: first is the upstream flow, second the shared flow, and third the initial
            // value or ResponseFetcher.noValue. START collects upstream into the shared flow until
            // upstream completes or this coroutine is cancelled, and STOP does nothing here.
            val shared = second as SharedFlowState
            when (value as SharingCommand) {
                SharingCommand.START -> (first as DataFlow).collect(shared)
                SharingCommand.STOP -> {}
                // The identity check against noValue separates "no initial value" from a real
                // initial value, including null.
                SharingCommand.STOP_AND_RESET_REPLAY_CACHE ->
                    if (third === ResponseFetcher.noValue) shared.resetReplayCache() else shared.tryEmit(third)
            }
        }
        6 -> {
            val textSource = first as TextSource
            val textValue = second as TextValue
            // The locale code is captured before the read and stored with whatever the read
            // returns.
            val code = textValue.localeCode
            // readCache gets this coroutine's continuation; it either returns the value at once or
            // returns the suspension marker and resumes the continuation later.
            val loaded = suspendCoroutineUninterceptedOrReturn<Any?> { TextSource.readCache(textSource, textValue, it) }
            textSource.cachedTranslations = CachedTranslations(code, loaded)
        }
        else -> {
            val ref = first as ObjectHolder
            val channel = (second as DragNode).eventChannel
            // If ref already holds a stop or cancel, nothing is received. Otherwise each event
            // replaces ref.value, and the terminating event stays in ref; receive throws
            // ClosedReceiveChannelException if the channel closes first.
            while (ref.value !is DragStopped && ref.value !is DragCancelled) ref.value = channel?.receive()
        }
    }
}

class ScopedBlock(private val block: CoroutineBlock, continuation: CoroutineContinuation?, kind: Int) : suspend (CoroutineScope) -> Any? {
    /**
     * Hands block the scope and this coroutine's continuation; block returns either a value or the
     * suspension marker.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = suspendCoroutineUninterceptedOrReturn { block(scope, it) }
}

class MutationBlock(private val block: SuspendBlock, private val target: MutationTarget, continuation: CoroutineContinuation?, kind: Int) : suspend () -> Any? {
    override suspend fun invoke(): Any? = block(target)
}

class LatestTransform(private val block: SuspendBlock, continuation: CoroutineContinuation?, kind: Int) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    /**
     * Emits the block's result for each value; under transformLatest, a new upstream value cancels
     * the block still running for the previous one.
     */
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) = collector.emit(block(value))
}

/**
 * transformLatest is applied first, then buffer with the given capacity and overflow policy, then
 * flowOn, so upstream and the transform run in context.
 */
class LatestTransformFlow(transform: LatestTransform, flow: Flow<Any?>, context: CoroutineContext, capacity: Int, overflow: BufferOverflow) :
    Flow<Any?> by flow.transformLatest(transform).buffer(capacity, overflow).flowOn(context)

class SubscriberPredicate(arity: Int, continuation: CoroutineContinuation?) : suspend (Any?) -> Boolean {
    /**
     * Only counts above zero pass; 0 fails.
     */
    override suspend fun invoke(count: Any?): Boolean = (count as Int) > 0
}

class ScalePredicate(arity: Int, continuation: CoroutineContinuation?) : suspend (Any?) -> Boolean {
    /**
     * Only scales above zero pass; 0, negatives and NaN fail.
     */
    override suspend fun invoke(scale: Any?): Boolean = (scale as Float) > 0.0f
}

class BlockFlow(private val block: suspend (FlowCollector<Any?>) -> Unit, kind: Int) : Flow<Any?> {
    /**
     * Each collect runs block anew with that collector.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) = block(collector)
}

class SnapshotBlock(private val reader: ScopeLambda, continuation: CoroutineContinuation?) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        // Emits a value read from the reader, then waits one frame before the next read. The loop
        // never completes by itself, so it ends only by cancellation or an exception.
        while (true) {
            collector.emit(reader())
            // FrameClocks.of throws IllegalStateException when the context holds no frame clock.
            FrameClocks.of(currentCoroutineContext()).withFrame { }
        }
    }
}

class ScopeLambda(private val scope: WorkScope, private val kind: Int) : () -> Any? {
    /**
     * Returns the duration scale of scope's context, or 1.0 when none is set.
     */
    override fun invoke(): Any? = DurationScale.of(scope.coroutineContext)
}

class FrameCallback(private val target: AnimationTarget, private val state: AnimationState, private val scale: FloatHolder, private val scope: WorkScope) : (Long) -> Unit {
    override fun invoke(frameTimeNanos: Long) {
        // The scale is read again on each frame; with scale 0 the frame time is not written, so
        // state.current keeps its previous value.
        scale.value = DurationScale.of(scope.coroutineContext)
        if (scale.value != 0.0f) state.current.value = frameTimeNanos
    }
}

sealed interface DragEvent

class DragStarted : DragEvent

class DragStopped : DragEvent

object DragCancelled : DragEvent

interface DragNode {
    val eventChannel: ReceiveChannel<DragEvent>?
    val mutationTarget: MutationTarget

    suspend fun onDragStarted(event: DragStarted)

    suspend fun onDragStopped(event: DragStopped)

    suspend fun onDragCancelled()
}

/**
 * Continuation-passing wrappers that let a caller holding only a continuation invoke the drag
 * callbacks.
 */
fun DragNode.onDragStarted(event: DragStarted, continuation: CoroutineContinuation): Any? = CoroutineHelpers.call(continuation) { onDragStarted(event) }

fun DragNode.onDragStopped(event: DragStopped, continuation: CoroutineContinuation): Any? = CoroutineHelpers.call(continuation) { onDragStopped(event) }

fun DragNode.onDragCancelled(continuation: CoroutineContinuation): Any? = CoroutineHelpers.call(continuation) { onDragCancelled() }

interface MutationTarget {
    suspend fun mutate(priority: MutatePriority, block: suspend () -> Any?): Any?

    fun toPacked(value: Any?): Long
}

/**
 * Continuation-passing form of mutate, returning the result or the suspension marker.
 */
fun MutationTarget.mutate(priority: MutatePriority, block: suspend () -> Any?, continuation: CoroutineContinuation): Any? =
    CoroutineHelpers.call(continuation) { mutate(priority, block) }

interface EventProcessor {
    var job: Job?
    val target: MutationTarget
    val channel: ReceiveChannel<QueuedEvent>

    suspend fun process(target: MutationTarget, event: QueuedEvent)
}

fun EventProcessor.process(target: MutationTarget, event: QueuedEvent, continuation: CoroutineContinuation): Any? =
    CoroutineHelpers.call(continuation) { process(target, event) }

interface QueuedEvent

interface AnimationTarget

class AnimationState(initialValue: Any?, @JvmField var velocityVector: Any?) {
    val current = MutableStateFlow(initialValue)
    val converter = Converter

    object Converter {
        val convertBack: (Any?) -> Any? = { it }
    }
}

interface FrameClocks : CoroutineContext.Element {
    /**
     * Every FrameClocks reports the companion Key, so a context holds at most one, and adding
     * another replaces it.
     */
    override val key: CoroutineContext.Key<*> get() = Key

    suspend fun withFrame(callback: (Long) -> Any?): Any?

    companion object Key : CoroutineContext.Key<FrameClocks> {
        fun of(context: CoroutineContext): FrameClocks = checkNotNull(context[Key]) { "A frame clock is not available in this context" }
    }
}

fun FrameClocks.withFrame(callback: (Long) -> Any?, continuation: CoroutineContinuation): Any? = CoroutineHelpers.call(continuation) { withFrame(callback) }

class ObjectHolder {
    @JvmField var value: Any? = null
}

class FloatHolder {
    @JvmField var value: Float = 0.0f
}

data class TextValue(val name: String, val locale: String, val localeCode: String)

data class CachedTranslations(val localeCode: String, val translations: Any?)

object CacheSettings {
    @JvmStatic var readTimeoutMillis: Long = -1L
}

object Logger {
    fun log(message: String) {
        Log.i("Phrase", message)
    }

    fun logError(message: String, error: Throwable?) {
        Log.e("Phrase", message, error)
    }

    /**
     * Returns Nothing, so callers can use it where a value is expected.
     */
    @JvmStatic fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}

data class RectBounds(val left: Int, val top: Int, val right: Int, val bottom: Int)

interface ScrollCapturer {
    suspend fun capture(session: ScrollCaptureSession, rect: RectBounds): RectBounds
}

object Serialization {
    /**
     * Passes the bounds to Rect in left, top, right, bottom order.
     */
    fun wrap(bounds: RectBounds): Rect = Rect(bounds.left, bounds.top, bounds.right, bounds.bottom)
}

object StateEmpty

object StateLoading

class StateHit(val value: Any?)

interface ScrollOwner {
    val updates: Iterator<Any?>?
}

interface FileSource {
    val content: ByteReadChannel
}

open class Tracer(val owner: Any?, val kind: Byte) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = update(value)

    @Suppress("UNCHECKED_CAST")
    open fun update(value: Any?) {
        // Kind 1 writes into the Migrations status. Every other kind treats owner as a
        // MutableStateFlow, whose value setter emits nothing when the new value equals the current
        // one.
        if (kind == 1.toByte()) (owner as Migrations).status.value = value else (owner as MutableStateFlow<Any?>).value = value
    }
}

object ResponseFetcher {
    /**
     * Identity sentinel that SuspendBlock kind 3 compares against with ===.
     */
    @JvmField val noValue = Any()
    @JvmField val spec: Any? = AnimationState.Converter

    fun fetch(flow: Flow<Any?>, capacity: Int): Flow<Any?> = flow.buffer(capacity)
}

interface Request

interface EventSink {
    fun tracker(): Tracker

    interface Tracker {
        fun finish(request: Request)
    }
}

interface RequestQueue {
    val entries: Collection<Any?>
    val dispatcher: CoroutineContext
}

class Holder {
    var snapshot: List<Any?>? = null
}

class CacheFlushCoroutine(private val queue: RequestQueue, continuation: CoroutineContinuation?) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val entries = queue.entries as MutableCollection<Any?>
        // Copies the entries and then clears them, so the returned list keeps them and the queue
        // is left empty.
        return entries.toList().also { entries.clear() }
    }
}

class FlowTask(private val queue: RequestQueue, private val flush: CacheFlushCoroutine, private val owner: Any?, continuation: CoroutineContinuation?, private val kind: Int) : suspend (CoroutineScope) -> Any? {
    /**
     * Ignores the scope argument and only runs the flush.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = flush()
}

class RepeatOnLifecycleBlock(private val lifecycle: Lifecycle, private val state: Lifecycle.State, private val scope: Scope, private val block: SuspendCallable, continuation: CoroutineContinuation?) : suspend (CoroutineScope) -> Any? {
    /**
     * Runs with a TaskScope over scope's context rather than the scope passed in; block receives
     * the inner coroutine's continuation and either returns at once or resumes it later.
     */
    override suspend fun invoke(unused: CoroutineScope): Any? = repeatOnLifecycleBlock(lifecycle, state, object : TaskScope {
        override val coroutineContext = scope.coroutineContext
    }) { suspendCoroutineUninterceptedOrReturn { block.invoke(this, it) } }
}

object Flows {
    /**
     * Wraps the context as it is; unlike CoroutineScope(context), no Job is added when the context
     * lacks one.
     */
    @JvmStatic fun scopeOf(context: CoroutineContext): ScopeJob = ScopeJob(context)

    @JvmStatic fun areEqual(first: Any?, second: Any?): Boolean = first == second

    /**
     * Returns a copy, so later changes to entries do not show in the returned list.
     */
    @JvmStatic fun snapshot(entries: Collection<Any?>): List<Any?> = entries.toList()
}
