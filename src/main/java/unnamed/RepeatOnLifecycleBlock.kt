package unnamed

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The destroyed check runs before any observer is added, so a destroyed lifecycle returns at once
 * instead of waiting.
 */
suspend fun repeatOnLifecycleBlock(lifecycle: LifecycleTracker, minState: Lifecycle.State, coroutineScope: TaskScope, suspendBlock: suspend TaskScope.() -> Unit) {
    // If we're already destroyed, we shouldn't suspend forever, so exit early.
    if (lifecycle.state == Lifecycle.State.DESTROYED) {
        return
    }

    // Held outside the suspension so the finally block can still cancel the job and remove the
    // observer when the wait is cancelled.
    val runningJob = ValueHolder()
    val observer = ValueHolder()
    try {
        // Returns only once the continuation given to the observer is resumed, or the caller is
        // cancelled.
        suspendCancellableCoroutine<Unit> { continuation ->
            val startEvent = StateEvents.upTo(minState)
            val cancelEvent = StateEvents.downFrom(minState)
            val mutex = LaunchLock()
            val created = RepeatOnLifecycleObserver(startEvent, runningJob, coroutineScope, cancelEvent, continuation, mutex, suspendBlock)
            observer.value = created
            lifecycle.addObserver(created)
        }
    } finally {
        // However the wait ends, the job is cancelled and the observer removed
        (runningJob.value as BackgroundJob?)?.cancel(null)
        (observer.value as LifecycleListener?)?.let {
            lifecycle.removeObserver(it)
        }
    }
}
