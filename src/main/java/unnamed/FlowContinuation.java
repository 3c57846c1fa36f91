/*
 * Continuation for a suspended collect call on its FlowSource owner. continueWith stores the
 * resumed value, sets the sign bit of bitFlags and calls collect(null, this) again so the owner
 * can resume.
 */
package unnamed;

public final class FlowContinuation extends AbstractRequest {
    public int bitFlags;
    public final FlowSource owner;
    public Object value;

    public FlowContinuation(FlowSource owner, SuspendContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object continueWith(Object obj) {
        this.value = obj;
        this.bitFlags |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
