package unnamed

import androidx.compose.foundation.MutatePriority
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

fun interface ScrollHandler {
    fun scrollBy(delta: Float): Float
}

typealias ScrollReceiver = ScrollHandler

fun interface ScrollDispatcher {
    fun dispatchScroll(source: Int, offset: Long): Long
}

data class PackedOffset(val packedValue: Long) {
    companion object {
        fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        fun x(p: Long) = Float.fromBits((p ushr 32).toInt())
        fun y(p: Long) = Float.fromBits(p.toInt())
    }
}

typealias PackedValue = PackedOffset

data class Velocity(val packedValue: Long)

class ScrollingState(@JvmField val scrollEnabled: MutableStateFlow<Boolean>, val vertical: Boolean, val reverse: Boolean) {
    fun reverseIfNeeded(o: Long) = if (reverse) PackedOffset.pack(-PackedOffset.x(o), -PackedOffset.y(o)) else o
    fun reverseConsumed(o: Long) = reverseIfNeeded(o)
    fun toOffset(d: Float) = if (vertical) PackedOffset.pack(0f, d) else PackedOffset.pack(d, 0f)
    fun toFloat(o: Long) = if (vertical) PackedOffset.y(o) else PackedOffset.x(o)
}

open class NestedScrollNode(var parent: NestedScrollNode? = null) {
    fun nearestNode() = parent
    open suspend fun onPreFling(available: Long) = Velocity(0L)
    open suspend fun onPostFling(consumed: Long, available: Long) = Velocity(0L)
}

class FlingHandler(val source: Float = 1f)

class VelocityCallback(val lastValue: FloatHolder, val receiver: ScrollReceiver, val velocity: FloatHolder, val owner: FlingHandler) {
    fun invoke(value: Float, velocityNow: Float): Boolean {
        val delta = value - lastValue.value
        val consumed = receiver.scrollBy(delta)
        lastValue.value = value
        velocity.value = velocityNow
        return abs(delta - consumed) <= 0.5f
    }
}

class AnimationRequest(friction: Float, val converter: Any?, initialValue: Any?, initialVelocity: Any?) {
    val start = (initialValue as Number).toFloat()
    val velocity = (initialVelocity as Number).toFloat()
    private val k = -4.2f * max(friction, 0.0001f)
    val durationMs = if (abs(velocity) <= 0.1f) 0L else (ln(0.1f / abs(velocity)) * 1000f / k).toLong()

    fun valueAt(ms: Long): Float = start - velocity / k + velocity / k * exp(ms / 1000f * k)

    fun velocityAt(ms: Long): Float = velocity * exp(ms / 1000f * k)
}

object AnimationRunner {
    suspend fun animate(state: AnimationState, request: AnimationRequest, startNanos: Long, block: VelocityCallback) {
        var ms = 0L
        do {
            delay(16)
            ms = min(ms + 16, request.durationMs)
            val value = request.valueAt(ms)
            val velocity = request.velocityAt(ms)
            state.current.value = value
            state.velocityVector = velocity
        } while (block.invoke(value, velocity) && ms < request.durationMs)
    }
}

class DefaultAnimationSpec(val durationMillis: Int = 300)

class DefaultEasingSpec

class DefaultDurationSpec(val kind: Byte)

object AnimationSpecs {
    val DEFAULT = DefaultAnimationSpec()
}

class Animatable(var value: Float) {
    companion object {
        suspend fun animate(target: Animatable, to: Float, spec: DefaultAnimationSpec) {
            val from = target.value
            var ms = 0
            while (ms < spec.durationMillis) {
                delay(16)
                ms = min(ms + 16, spec.durationMillis)
                target.value = from + (to - from) * ms / spec.durationMillis
            }
            target.value = to
        }
    }
}

class SemanticsConfig {
    val props = LinkedHashMap<Any, Any?>()
    @JvmField
    val entries: Set<Any> = props.keys
    operator fun get(key: Any): Any? = props[key]
}

object SemanticsKeys {
    const val TARGET = "VerticalScrollAxisRange"
    const val autofillType = "ContentType"
}

object MotionKeys {
    const val CURRENT = "ScrollByOffset"
}

typealias AxisRange = ScrollAxisRange

class TypeAnimation(val node: Node) {
    class Node(val config: SemanticsConfig)
}

open class MotionOps {
    private val mutex = Mutex()

    open suspend fun mutate(priority: MutatePriority, block: MutateBlock) {
        mutex.withLock { block.invoke() }
    }

    open suspend fun settle(value: Long, flag: Boolean): Unit = TODO("gap")

    open suspend fun schedule(value: Long): Unit = TODO("gap")

    companion object {
        suspend fun perform(controller: MotionOps, value: Long): Any? = TODO("gap")
    }
}

class MutateBlock(val value: Long, val continuation: Any?) {
    suspend fun invoke(): Unit = TODO("gap")
}

class ValueRef {
    var value: Any? = null
}

suspend fun applyDelta(target: MutationTarget, delta: Long, ref: ValueRef): Unit = TODO("gap")
