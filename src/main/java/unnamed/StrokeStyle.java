/*
 * Immutable value holding text, position, size, brush, color, a line limit and an enabled flag,
 * plus an instance id from a static counter. Each construction takes the next id under a shared
 * lock, before the constructor body runs. equals and hashCode cover every field except the id, so
 * equal instances can carry different ids.
 */
package unnamed;

public final class StrokeStyle {

    public static final SyncObject lock = new SyncObject((byte) 6);

    /**
     * The instance initializer reads and increments this under lock, so the first instance built
     * gets id 0.
     */
    public static int instanceCounter;

    public final int instanceId;
    public final String text;
    public final float x;
    public final float y;
    public final float width;
    public final float height;
    public final StyleGroup brush;
    public final long colorValue;
    public final int maxLines;
    public final boolean enabled;

    {
        int id;
        synchronized (lock) {
            id = instanceCounter++;
        }
        this.instanceId = id;
    }

    public StrokeStyle(String text, float x, float y, float width, float height,
                       StyleGroup brush, long colorValue, int maxLines, boolean enabled) {

        this.text      = text;
        this.x       = x;
        this.y       = y;
        this.width   = width;
        this.height  = height;
        this.brush   = brush;
        this.colorValue     = colorValue;
        this.maxLines   = maxLines;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof StrokeStyle) {
            StrokeStyle that = (StrokeStyle) other;
            // x and y go through DpUtils.equal, while width and height use primitive ==, under
            // which 0.0f equals -0.0f and NaN never matches.
            if (Coroutines.areEqual(this.text,
                    that.text) && DpUtils.equal(this.x,
                    that.x) && DpUtils.equal(this.y,
                    that.y) && this.width == that.width && this.height == that.height && this.brush.equals(that.brush)) {
                long ownColor = this.colorValue;
                long otherColor = that.colorValue;
                int colorMarker = ColorConstants.flag;
                // Color is compared as a raw long through ULongUtils.equal, after which the line
                // limit and enabled flag must also match.
                return ULongUtils.equal(ownColor, otherColor) && this.maxLines == that.maxLines && this.enabled == that.enabled;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with multiplier 31 through the HashUtils helpers; text must be
        // non-null here, unlike in equals.
        int result = this.text.hashCode();
        result = HashUtils.mixFloat(this.x, result * 31, 31);
        result = HashUtils.mixFloat(this.y, result, 31);
        result = HashUtils.mixFloat(this.width, result, 31);
        result = HashUtils.mixFloat(this.height, result, 31);

        int brushHash = this.brush.hashCode();
        int colorMarker = ColorConstants.flag;
        result = (brushHash + result) * 31;
        result = HashUtils.mixLong(result, 31, this.colorValue);
        result = HashUtils.mixInt(this.maxLines, result, 31);

        int enabledHash = Boolean.hashCode(this.enabled);
        // The enabled hash is added last without a further multiply.
        return result + enabledHash;
    }
}
