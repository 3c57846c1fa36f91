/*
 * Base job that is also a continuation and a scope. It attaches to the parent job found in the
 * given context and keeps that context plus itself as its own context. resumeWith wraps a failed
 * result in a FailedState and completes the job once through makeCompletingOnce. Unless completion
 * is still waiting, it then runs afterCompletion. onCompletion routes the final state to the
 * onCancelled or onCompleted hooks, which subclasses override, and completion-handler exceptions
 * go to the context's coroutine exception handling.
 */
package unnamed;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CompletionHandlerException;

public abstract class AbstractJob extends JobBase implements SuspendContinuation, Scope {
    public final ExecutionContext context;

    public AbstractJob(ExecutionContext context, boolean z) {
        super(z);
        // The parent must be read from the incoming context, because after plus(this) the job
        // element of the stored context is this job itself.
        initParentJob((kotlinx.coroutines.Job) context.getElement(ContextKeys.job));
        this.context = context.plus(this);
    }

    @Override
    public final void handleCompletionException(CompletionHandlerException completionHandlerException) {
        ExceptionHandlers.handleCoroutineException(this.context, completionHandlerException);
    }

    @Override
    public String nameString() {
        return super.nameString();
    }

    @Override
    public final void onCompletion(Object obj) {
        // A failed state (a FailedState, or the library's own when the job was cancelled) means
        // cancellation; the handled flag is read volatile and counts as handled only when it equals 1.
        if (obj instanceof CompletedExceptionally) {
            CompletedExceptionally failedState = (CompletedExceptionally) obj;
            onCancelled(failedState.cause, UnsafeAccess.unsafe.getIntVolatile(failedState, FailedState.handledOffset) == 1);
            return;
        }
        onCompleted(obj);
    }

    @Override
    public final ExecutionContext getCoroutineContext() {
        return this.context;
    }

    @Override
    public final ExecutionContext getJobContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object obj) {
        // A successful result yields null here and is passed to makeCompletingOnce unchanged; a
        // failure is wrapped as not yet handled (false).
        Throwable exception = ResultUtils.exceptionOrNull(obj);
        if (exception != null) {
            obj = new FailedState(exception, false);
        }
        Object state = makeCompletingOnce(obj);
        // completingWaiting means the job is not finally complete yet, so afterCompletion is
        // skipped on this call.
        if (state == Internals.completingWaiting) {
            return;
        }
        afterCompletion(state);
    }

    @Override
    public final String cancellationMessage() {
        // A subclass whose simple name is Foo gives "Foo was cancelled"; an anonymous class has an
        // empty simple name and gives " was cancelled".
        return getClass().getSimpleName().concat(" was cancelled");
    }

    public void onCompleted(Object obj) {
    }

    public void onCancelled(Throwable th, boolean z) {
    }
}
