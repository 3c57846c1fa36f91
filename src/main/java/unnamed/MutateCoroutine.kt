/*
 * Routes by functionArg. Cases 0–3 need an AbstractRequest, and any other value needs a Scope, or
 * the cast throws. Only case 0 returns its own result; 1 mutates, 2 and 3 settle, and the rest
 * schedule.
 */
package unnamed

import androidx.compose.foundation.MutatePriority

suspend fun mutateCoroutine(requestArg: Any?, functionArg: Byte, timeoutMs: Long): Any? {
    when (functionArg) {
        0.toByte() -> return MotionOps.perform((requestArg as AbstractRequest).controller, timeoutMs)
        1.toByte() -> (requestArg as AbstractRequest).controller.mutate(MutatePriority.UserInput, MutateBlock(timeoutMs, null))
        2.toByte() -> (requestArg as AbstractRequest).controller.settle(timeoutMs, true)
        3.toByte() -> (requestArg as AbstractRequest).controller.settle(timeoutMs, false)
        else -> (requestArg as Scope).target.schedule(timeoutMs)
    }
    return Unit
}
