/*
 * Runs applyDelta from a start value inside the target's default-priority mutate call, then packs
 * the value left in the ValueRef and wraps it in a PackedValue.
 */
package unnamed

import androidx.compose.foundation.MutatePriority

object MutatorHelper {

    val defaultEasing = DefaultEasingSpec()
    val defaultDuration = DefaultDurationSpec(1.toByte())
    val defaultAnimation = DefaultAnimationSpec()

    suspend fun mutateLong(mutator: MutationTarget, start: Long): PackedValue {
        val valueTyped = ValueRef()
        mutator.mutate(MutatePriority.Default) {
            applyDelta(mutator, start, valueTyped)
        }
        val packed = mutator.toPacked(valueTyped.value)
        return PackedValue(packed)
    }

}
