/*
 * Cancellation exception with a fixed message saying a rememberCoroutineScope left the
 * composition, built on the Compose runtime's platform-optimized cancellation type.
 */
package unnamed;

import androidx.compose.runtime.internal.PlatformOptimizedCancellationException;

final class CompositionLeftCancellation extends PlatformOptimizedCancellationException {
    public CompositionLeftCancellation() {
        super("rememberCoroutineScope left the composition");
    }
}
