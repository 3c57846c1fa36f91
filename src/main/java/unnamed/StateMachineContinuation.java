/*
 * Continuation for the suspended execute call of its Migrations owner. continueWith stores the
 * resumed value, sets the sign bit of bitFlags and calls execute(false, this) again. label and the
 * other public fields are only declared here.
 */
package unnamed;

import java.io.Serializable;

public final class StateMachineContinuation extends AbstractRequest {
    public boolean flag;
    public Object spilledObject;
    public SuspendState spilledState;
    public Serializable spilledSerializable;
    public int bitFlags;
    public final Migrations owner;
    public int label;
    public Object value;

    public StateMachineContinuation(Migrations owner, AbstractRequest completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object continueWith(Object obj) {
        this.value = obj;
        // OR with Integer.MIN_VALUE sets only the top bit: a bitFlags of 1 becomes 0x80000001 and
        // keeps its low bits.
        this.bitFlags |= Integer.MIN_VALUE;
        return this.owner.execute(false, this);
    }
}
