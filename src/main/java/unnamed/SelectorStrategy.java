/*
 * Strategy base that decides whether a SlotOwner is accepted and returns an array of continuations
 * for it.
 */
package unnamed;

public abstract class SelectorStrategy {
    public abstract boolean accepts(SlotOwner node);

    public abstract SuspendContinuation[] selectChildren(SlotOwner node);
}
