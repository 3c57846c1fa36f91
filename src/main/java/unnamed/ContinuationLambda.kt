/*
 * Base continuation that runs invokeSuspend on each resume and passes the outcome to its
 * completion, holding back when the body suspends.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class ContinuationLambda(arity: Int, private val completion: Continuation<Any?>?) : Continuation<Any?>, SuspendCallable, Function2<Any?, Any?, Any?> {
    override val context: CoroutineContext get() = completion!!.context

    abstract fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?>

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            // A failed result enters the body as a failure value, not as a thrown exception.
            val value = invokeSuspend(result.exceptionOrNull()?.let { KotlinResults.createFailure(it) } ?: result.getOrNull())
            // The completion is not resumed now when the body suspends.
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }
}
