/*
 * Value type for a progress range whose current value is fixed at 0.0 and whose step count is
 * fixed at 0, so only range differs between instances. equals and hashCode depend on range alone.
 */
package unnamed;

public final class ProgressBarRangeInfo {

    public final ValueRange range;

    public ProgressBarRangeInfo(ValueRange range) {
        this.range = range;

        if (Float.isNaN(0.0F)) {
            Logger.fail("current must not be NaN");
            throw null;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProgressBarRangeInfo)) {
            return false;
        }
        ProgressBarRangeInfo that = (ProgressBarRangeInfo) other;

        if (!this.range.equals(that.range)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Float.hashCode(0.0f) is 0, so the result is range.hashCode() * 31; a range hashing to 2
        // gives 62.
        int currentHash = Float.hashCode(0.0f) * 31;
        return (this.range.hashCode() + currentHash) * 31;
    }

    @Override
    public final String toString() {
        return "ProgressBarRangeInfo(current=" + 0.0f +
                ", range=" + this.range + ", steps=" + 0 + ')';
    }

    /**
     * Shared instance built around a default-constructed ValueRange.
     */
    public static final ProgressBarRangeInfo DEFAULT = new ProgressBarRangeInfo(new ValueRange());
}
