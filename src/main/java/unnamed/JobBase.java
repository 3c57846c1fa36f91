/*
 * Java base for JobSupport jobs that routes the library's internal hooks to public overridable
 * methods: completion-handler failures, the debug name, completion notification and the
 * cancellation message. Subclasses only have to supply the coroutine context through
 * getJobContext, which getContext returns.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletionHandlerException;
import kotlinx.coroutines.JobSupport;

public abstract class JobBase extends JobSupport {
    public JobBase(boolean active) {
        super(active);
    }

    public abstract CoroutineContext getJobContext();

    public CoroutineContext getContext() {
        return getJobContext();
    }

    public void handleCompletionException(CompletionHandlerException exception) {
        // By default a failing completion handler is rethrown to whoever completed the job.
        throw exception;
    }

    @Override
    public void handleOnCompletionException$kotlinx_coroutines_core(Throwable exception) {
        // The cast throws ClassCastException if the library passes any Throwable that is not a
        // CompletionHandlerException.
        handleCompletionException((CompletionHandlerException) exception);
    }

    public String nameString() {
        return getClass().getSimpleName();
    }

    @Override
    public String nameString$kotlinx_coroutines_core() {
        return nameString();
    }

    public void onCompletion(Object state) {
    }

    @Override
    protected void onCompletionInternal(Object state) {
        onCompletion(state);
    }

    /**
     * Returns whatever the library's makeCompletingOnce returns, including its internal state
     * markers, without interpreting them.
     */
    public final Object makeCompletingOnce(Object proposedUpdate) {
        return makeCompletingOnce$kotlinx_coroutines_core(proposedUpdate);
    }

    public String cancellationMessage() {
        // Calls JobSupport's own implementation directly, so the override below can delegate here
        // without looping back into itself.
        return super.cancellationExceptionMessage();
    }

    @Override
    protected String cancellationExceptionMessage() {
        return cancellationMessage();
    }
}
