/*
 * Turns a subscription count into a sharing command: START while there are subscribers, otherwise
 * STOP.
 */
package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand

class SharingCommandEmitter(val owner: WhileSubscribedPolicy) {

    suspend fun invoke(collector: FlowCollector<SharingCommand>, subscriptionCount: Int) {
        if (subscriptionCount > 0) {
            collector.emit(SharingCommand.START)
        } else {
            delay(0)
            collector.emit(SharingCommand.STOP)
            // This waits Long.MAX_VALUE milliseconds, so the replay-cache reset is reached only if
            // that delay finishes.
            delay(Long.MAX_VALUE)
            collector.emit(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
        }
    }
}
