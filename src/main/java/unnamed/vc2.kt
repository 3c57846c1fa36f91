package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class vc2(arity: Int, private val completion: Continuation<Any?>?) : Continuation<Any?>, bh0, Function2<Any?, Any?, Any?> {
    override val context: CoroutineContext get() = completion!!.context

    abstract fun k(completion: Continuation<Any?>, value: Any?): Continuation<Any?>

    abstract fun n(result: Any?): Any?

    override fun invoke(value: Any?, continuation: Any?): Any? = g(value, continuation)

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = n(result.exceptionOrNull()?.let { v21.failure(it) } ?: result.getOrNull())
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }
}
