/*
 * Suspends the caller for the given number of milliseconds through a callable object.
 */
package unnamed

import kotlinx.coroutines.delay

class DelayLambda {

    suspend operator fun invoke(delayRef: Long) {
        delay(delayRef)
    }

}
