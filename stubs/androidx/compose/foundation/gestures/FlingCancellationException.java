// Stands in for Compose foundation's FlingCancellationException (thrown to stop a fling).
package androidx.compose.foundation.gestures;

import java.util.concurrent.CancellationException;

public final class FlingCancellationException extends CancellationException {
    public FlingCancellationException(String message) {
        super(message);
    }
}
