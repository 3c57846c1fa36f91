/*
 * Gathers small runtime pieces: functional interfaces for continuation-passing calls, coroutine
 * context elements and dispatchers, lifecycle observer tracking, and an observer that restarts a
 * block on each start event. ObserverRegistry keeps each observer's recorded state in a
 * TrackedObserver and, in sync, repeatedly runs a kind-0 LifecycleStateRunner over observers
 * newest-first and a kind-1 runner oldest-first until every state matches currentState.
 * RepeatOnLifecycleObserver launches its block under a shared mutex on the start event, cancels
 * the job on the cancel event and resumes a continuation on ON_DESTROY.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import androidx.datastore.preferences.protobuf.f
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Lifecycling
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import sun.misc.Unsafe

fun interface FlowSource {
    fun collect(collector: Any?, continuation: Continuation<*>): Any?
}

fun interface Resumable {
    fun resume(continuation: Continuation<*>): Any?
}

fun interface StepRunner {
    fun runStep(argument: Any?, continuation: Continuation<*>): Any?
}

interface SuspendedStep

interface SuspendState

object UnsafeAccess {
    /**
     * Reads the private static theUnsafe field by reflection. Setting isAccessible is required
     * because the field is private, and get(null) works because the field is static.
     */
    @JvmField
    val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
}

object ExceptionHandlers {
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    @JvmStatic
    fun handleCoroutineException(context: CoroutineContext, exception: Throwable) = kotlinx.coroutines.handleCoroutineException(context, exception)
}

class SharedObjects {
    companion object {
        @JvmField
        val contextInstance = SharedObjects()
        @JvmField
        val boxScope = SharedObjects()
        @JvmStatic
        fun align(modifier: Pipeline, alignment: AlignmentValue): Pipeline = modifier.then(AlignElement(alignment))
    }
}

/**
 * Context element keyed by its companion, so context[DefaultScope] finds it, and adding another
 * DefaultScope to a context replaces the existing one.
 */
class DefaultScope(val owner: SharedObjects, val kind: Byte) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<DefaultScope>
}

/**
 * Delegates both the dispatch decision and the dispatching itself to base; DEFAULT wraps
 * Dispatchers.Default.
 */
class Dispatcher(val base: CoroutineDispatcher) : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext) = base.isDispatchNeeded(context)
    override fun dispatch(context: CoroutineContext, block: Runnable) = base.dispatch(context, block)
}

object DispatcherHolder {
    @JvmField
    val DEFAULT = Dispatcher(Dispatchers.Default)
}

class Jobs {
    companion object {
        /**
         * NonCancellable job exposed as a field; code run in a context containing it is not
         * cancelled by its parent.
         */
        @JvmField
        val INSTANCE: NonCancellable = NonCancellable
    }
}

/**
 * Exception handler element that ignores every exception it receives. Installed in a context, it
 * takes the place of the default uncaught-exception handling for coroutines launched there.
 */
class ErrorHandler(unused: Any?) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}

class ScopeJob(override val coroutineContext: CoroutineContext) : CoroutineScope

interface TaskScope : CoroutineScope

object Contexts {
    @JvmStatic
    fun combine(first: CoroutineContext, second: CoroutineContext) = first + second
    @JvmStatic
    fun background(modifier: Pipeline, color: Long, shape: RoundedShape): Pipeline = modifier.then(BackgroundElement(color, shape))
    @JvmStatic
    fun launchedEffect(key: Any?, block: LazyValue, composer: UiComposer) {
        val impl = composer as UiComposerImpl
        impl.startReplaceGroup(-1288466761)
        if (impl.changed(key)) RememberedScope(impl.parentContext).launch(start = kotlinx.coroutines.CoroutineStart.UNDISPATCHED) { block.invoke(this) }
        impl.endGroup(false)
    }
    @JvmStatic
    fun provide(provided: Any?, content: Slot, composer: UiComposer, changed: Int) {
        val impl = composer as UiComposerImpl
        impl.startProviders(provided as ProvidedValue)
        content.invoke(impl, (changed shr 3) and 14)
        impl.endProviders()
    }
}

/**
 * Insertion-ordered map from observer to its TrackedObserver; ObserverRegistry relies on this
 * order for its forward and reverse passes.
 */
class ObserverMap : LinkedHashMap<Any?, Any?>() {
    fun contains(key: Any?) = containsKey(key)
}

object Lists {
    @JvmStatic
    fun removeLast(list: MutableList<Any?>) = list.removeAt(list.lastIndex)
    @JvmStatic
    fun firstOrNull(list: List<Any?>) = list.firstOrNull()
}

/**
 * Adapts any LifecycleObserver through Lifecycling so it can be driven by onStateChanged, and
 * records the state it was last moved to.
 */
class TrackedObserver(observer: LifecycleObserver, @JvmField var state: Lifecycle.State) {
    private val observer = Lifecycling.lifecycleEventObserver(observer)

    fun dispatchEvent(owner: LifecycleOwner, event: Lifecycle.Event) {
        // On a downward event the state is lowered before the callback; on an upward event it
        // keeps the old value until the callback returns. Example: RESUMED with ON_PAUSE becomes
        // STARTED first, while CREATED with ON_START stays CREATED during the call.
        val next = event.targetState
        if (next < state) state = next
        observer.onStateChanged(owner, event)
        state = next
    }
}

abstract class StateOwner : LifecycleOwner {
    @JvmField
    var state = 0
    /**
     * list() returns the live backing list, not a copy.
     */
    @JvmField
    val entries = Entries()

    class Entries {
        val items = ArrayList<Any?>()
        fun list(): List<Any?> = items
    }
}

class ObserverRegistry(private val owner: StateOwner) : LifecycleStateRegistry {
    /**
     * The map getter reads primary and casts it on every access, so primary must keep holding the
     * ObserverMap set here.
     */
    @JvmField
    val observers = LayoutNodeAdapter().also { it.primary = ObserverMap() }
    @JvmField
    var currentState = Lifecycle.State.INITIALIZED
    @JvmField
    val pendingStates = ArrayList<Any?>()
    @JvmField
    var newEventOccurred = false
    private var handlingEvent = false
    private var adding = 0
    private val map get() = observers.primary as ObserverMap

    override fun handleLifecycleEvent(event: Lifecycle.Event) {
        // currentState is updated first in every case. If a sync or an addObserver is already
        // running, only newEventOccurred is set; the running sync loop then abandons its passes
        // and restarts toward the new state, so no second sync nests inside it.
        currentState = event.targetState
        if (handlingEvent || adding != 0) {
            newEventOccurred = true
            return
        }
        handlingEvent = true
        sync()
        handlingEvent = false
    }

    fun addObserver(observer: LifecycleObserver) {
        // A new observer starts at DESTROYED when the registry is already destroyed and at
        // INITIALIZED otherwise; sync then moves it toward currentState.
        val initial = if (currentState == Lifecycle.State.DESTROYED) currentState else Lifecycle.State.INITIALIZED
        // An observer that is already registered is left as it is, and no sync runs.
        if (map.putIfAbsent(observer, TrackedObserver(observer, initial)) != null) return
        // When called from an observer callback or a nested addObserver, no sync runs here. The
        // outer sync loop re-reads the map values on its next check, sees that the new entry's
        // state differs from currentState and runs another round.
        val reentrant = handlingEvent || adding != 0
        adding++
        if (!reentrant) sync()
        adding--
    }

    fun removeObserver(observer: LifecycleObserver) {
        // The entries list a running sync copied earlier still holds a removed observer, so that
        // observer can still be visited in the current pass.
        map.remove(observer)
    }

    private fun sync() {
        // Loops until every tracked state equals currentState and does not run at all with no
        // observers. Each round copies the entries, so map changes made inside callbacks do not
        // disturb iteration. Both passes stop early once newEventOccurred is set, and the next
        // round then works from the new currentState.
        while (map.values.any { (it as TrackedObserver).state != currentState }) {
            newEventOccurred = false
            val entries = map.entries.toList()
            val down = LifecycleStateRunner(this, owner, 0)
            for (e in entries.asReversed()) if (!newEventOccurred) down.invoke(e)
            val up = LifecycleStateRunner(this, owner, 1)
            for (e in entries) if (!newEventOccurred) up.invoke(e)
        }
        // Cleared so that a flag set during this sync does not carry over into the next call.
        newEventOccurred = false
    }
}

interface MultiValueMap {
    fun putAll(name: String, values: Iterable<*>)
    fun entries(): Set<*>
}

object Diagnostics {
    /**
     * Logs a warning through java.util.logging under the logger named "unnamed".
     */
    @JvmStatic
    fun report(error: Throwable) = Logger.getLogger("unnamed").log(Level.WARNING, "platform method missing: $error")
}

object MutableCollections {
    @JvmStatic
    fun addAll(target: MutableCollection<Any?>, elements: Iterable<Any?>) = target.addAll(elements)
}

object Equality {
    /**
     * Uses ==, so it calls equals for non-null values and is true when both are null.
     */
    @JvmStatic
    fun same(first: Any?, second: Any?) = first == second
}

object Sentinel {
    /**
     * A fresh object that can be compared by identity and is distinct from null and from every
     * other value.
     */
    @JvmField
    val VALUE = Any()
}

class Node(val depth: Int, val source: Any?, val path: Any?)

open class SourceInfo {
    @JvmField
    var children: ArrayList<Any?>? = null
}

open class SourceLeaf

class Preset {
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null

    companion object {
        @JvmField
        val DEFAULT_FIRST: Any? = null
        @JvmField
        val DEFAULT_SECOND: Any? = null
        @JvmField
        val DEFAULT_THIRD: Any? = null
    }
}

fun interface Registrar {
    fun accept(action: Action)
}

interface Spec

open class Sink {
    @JvmField
    var index = 0
}

open class MessageWrapper(val message: f)
typealias LifecycleTracker = Lifecycle

/**
 * Extension that reads the lifecycle's current state.
 */
val Lifecycle.state: Lifecycle.State get() = currentState

typealias LifecycleListener = LifecycleEventObserver

typealias BackgroundJob = Job

typealias StateEvents = Lifecycle.Event.Companion

/**
 * Each call returns a new, unlocked Mutex.
 */
fun LaunchLock(): Mutex = Mutex()

class ValueHolder {
    @JvmField
    var value: Any? = null
}

class RepeatOnLifecycleObserver(
    private val startEvent: Lifecycle.Event?,
    private val runningJob: ValueHolder,
    private val scope: TaskScope,
    private val cancelEvent: Lifecycle.Event?,
    private val continuation: CancellableContinuation<Unit>,
    private val mutex: Mutex,
    private val block: suspend TaskScope.() -> Unit
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == startEvent) {
            // Every start event launches a new job in scope. The job waits on the shared mutex, so
            // a block from an earlier start must finish or be cancelled before the next one runs.
            // coroutineScope keeps the lock held until all children launched by the block
            // complete.
            runningJob.value = scope.launch {
                mutex.withLock {
                    coroutineScope {
                        val inner = this
                        // The block sees a TaskScope carrying the inner coroutineScope's context,
                        // so coroutines it launches are children of that scope.
                        object : TaskScope {
                            override val coroutineContext = inner.coroutineContext
                        }.block()
                    }
                }
            }
            // A start event therefore never also counts as the cancel event or as ON_DESTROY.
            return
        }
        // Cancels the job stored by the last start, if any, and forgets it; the mutex is released
        // once that block's coroutineScope unwinds.
        if (event == cancelEvent) {
            (runningJob.value as Job?)?.cancel()
            runningJob.value = null
        }
        // This is not an else branch: when cancelEvent is ON_DESTROY, the same event first cancels
        // the job and then resumes the continuation.
        if (event == Lifecycle.Event.ON_DESTROY) {
            continuation.resume(Unit)
        }
    }
}

typealias SuspendGate = Deferred<*>

typealias WhileSubscribedPolicy = SharingStarted

/**
 * readGate starts out holding an uncompleted CompletableDeferred.
 */
abstract class Migrations {
    class Gate(@JvmField var gate: Any?)

    /**
     * value is volatile, so a write made by Tracer on one thread is seen by current() on another.
     */
    class Status(@Volatile var value: Any?) {
        fun current(): Any? = value
    }

    class Config(@JvmField val changes: Flow<Any?>)

    @JvmField
    val readyGate = Gate(CompletableDeferred<Unit>())

    @JvmField
    val status = Status(null)

    abstract fun config(): Config

    abstract suspend fun prepare()

    abstract suspend fun switchMode(flag: Boolean): Any?

    abstract suspend fun execute(flag: Boolean): Any?
}

open class ModeResult

class Failure(@JvmField val error: Throwable, @JvmField val version: Int) : ModeResult()

class Table(@JvmField val storage: Storage) {
    class Storage(@JvmField val metadata: LongArray, @JvmField val elements: Array<Any?>)
}

fun interface SlotConsumer {
    suspend fun accept(value: Any?)
}
