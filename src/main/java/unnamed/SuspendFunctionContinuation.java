/*
 * Continuation for StepRunner.runStep. continueWith stores the resumed result, sets the sign bit
 * of label while keeping its low bits, and calls runStep(null, this) again.
 */
package unnamed;

public final class SuspendFunctionContinuation extends AbstractRequest {
    public int label;
    public final StepRunner owner;
    public SuspendedStep state;
    public Object result;

    public SuspendFunctionContinuation(StepRunner owner, AbstractRequest completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object continueWith(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runStep(null, this);
    }
}
