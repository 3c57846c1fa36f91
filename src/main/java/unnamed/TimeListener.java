/*
 * Listener with no-op defaults for both time updates and raw timestamps, so implementers override
 * only what they need.
 */
package unnamed;

public interface TimeListener extends TimestampListener, ContextOwner {
    default void onUpdate(TimeUpdate update) {
    }

    @Override
    default void onTimestamp(long timestamp) {
    }
}
