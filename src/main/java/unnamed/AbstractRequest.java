/*
 * Resumes a coroutine by passing each result from invokeSuspend to continueWith, which by default
 * hands it to submit; a subclass overrides one of them, as the base submit throws.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class AbstractRequest extends ContinuationImpl {
    public MotionOps controller;

    public AbstractRequest(Continuation completion) {
        super(completion);
    }

    @Override
    protected final Object invokeSuspend(Object result) {
        return continueWith(result);
    }

    public Object continueWith(Object result) {
        return submit(result);
    }

    public Object submit(Object result) {
        throw new UnsupportedOperationException("no resume body");
    }
}
