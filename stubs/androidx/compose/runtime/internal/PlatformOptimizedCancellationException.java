// Stands in for Jetpack Compose's androidx.compose.runtime.internal.PlatformOptimizedCancellationException.
package androidx.compose.runtime.internal;

import java.util.concurrent.CancellationException;

public abstract class PlatformOptimizedCancellationException extends CancellationException {
    /**
     * Unlike Compose on Android, fillInStackTrace is not overridden, so a stack trace is still
     * captured.
     */
    public PlatformOptimizedCancellationException(String message) {
        super(message);
    }
}
