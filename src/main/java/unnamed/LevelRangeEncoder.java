/*
 * RangeFormatter that formats a level context directly when its last index, offset + length - 1,
 * lies in -3..6; otherwise it uses formatScaled with 1. Example: offset 4 and length 3 give 6,
 * inside the range, while length 4 gives 7 and takes the scaled path.
 */
package unnamed;

public final class LevelRangeEncoder extends RangeFormatter {
    public final byte maxLevel;
    public final int minLevel;

    public LevelRangeEncoder(FormatConfig config) {
        super(config);
        this.maxLevel = 6;
        this.minLevel = -3;
    }

    @Override
    public final String formatRange(LevelContext levelContext) {
        int i = (levelContext.offset + levelContext.length) - 1;
        if (i <= this.maxLevel && i >= this.minLevel) {
            return levelContext.format(this);
        }
        return levelContext.formatScaled(1, this);
    }
}
