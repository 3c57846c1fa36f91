/*
 * Forwards fling velocities, packed into a Long, to the nearest parent nested scroll node,
 * returning zero velocity when there is none. Only postFling falls back to the last known parent.
 * coroutineScope takes its scope from a replaceable lambda.
 */
package unnamed

class NestedScrollFlingHandler {
    var nestedScrollNode: NestedScrollNode? = null
    var lastKnownParentNode: NestedScrollNode? = null
    var scope: Scope? = null
    /**
     * The default lambda reads the scope field at each call, not at construction.
     */
    var calculateScope: () -> Scope? = { scope }

    suspend fun postFling(consumed: Long, available: Long): Velocity {
        // Falls back to the last known parent when no parent is attached anymore
        val result = if (nestedScrollNode?.nearestNode() == null) {
            lastKnownParentNode?.onPostFling(consumed, available)?.packedValue ?: 0L
        } else {
            nestedScrollNode?.nearestNode()?.onPostFling(consumed, available)?.packedValue ?: 0L
        }
        return Velocity(result)
    }

    /**
     * Unlike postFling, this has no fallback to lastKnownParentNode.
     */
    suspend fun preFling(available: Long): Velocity {
        val parent = nestedScrollNode?.nearestNode()
            ?: return Velocity(0L)
        return Velocity(parent.onPreFling(available).packedValue)
    }

    /**
     * Throws when the lambda yields null, for example while scope is still unset.
     */
    fun coroutineScope(): Scope = calculateScope()
        ?: throw IllegalStateException("in order to access nested coroutine scope you need to attach dispatcher to the `Modifier.nestedScroll` first.")
}
