/*
 * Immutable pair of tag colors and schedule status colors. Equality, hash and string form are all
 * built from the same two fields.
 */
package unnamed;

public final class ComponentsColorScheme {
    public final TagColors tag;
    public final ScheduleStatusColors scheduleStatus;

    public ComponentsColorScheme(TagColors tag, ScheduleStatusColors scheduleStatus) {
        this.tag = tag;
        this.scheduleStatus = scheduleStatus;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ComponentsColorScheme)) {
            return false;
        }
        ComponentsColorScheme that = (ComponentsColorScheme) other;

        // Equal only when both tag and scheduleStatus match by Coroutines.areEqual, the same two
        // fields that hashCode combines.
        if (!(Coroutines.areEqual(this.tag,
                that.tag) && Coroutines.areEqual(this.scheduleStatus,
                that.scheduleStatus))) {
            return false;
        }

        return true;

    }

    @Override
    public final int hashCode() {
        int result = this.tag.hashCode();
        // Combines as tag hash times 31 plus scheduleStatus hash, so hashes 2 and 5 give 67. Both
        // fields must be non-null here or hashCode throws.
        result = result * 31 + this.scheduleStatus.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "ComponentsColorScheme(tag=" + this.tag + ", scheduleStatus=" + this.scheduleStatus + ')';
    }
}
