/*
 * Comparator over Comparable values. Mode 0 gives natural order, and any other mode gives the
 * reverse by swapping the operands. reversed hands back the shared opposite instance instead of
 * wrapping this one.
 */
package unnamed;

import java.util.Comparator;

public final class ComparableComparator implements Comparator {
    public static final ComparableComparator ascending = new ComparableComparator((byte) 0);
    public static final ComparableComparator descending = new ComparableComparator((byte) 1);
    public final byte mode;

    public ComparableComparator(byte mode) {
        this.mode = mode;
    }

    @Override
    public final Comparator reversed() {
        switch (this.mode) {
            case 0:
                return descending;
            default:
                return ascending;
        }
    }

    @Override
    public final int compare(Object x, Object y) {
        switch (this.mode) {
            case 0: {
                Comparable left = (Comparable) x;
                Comparable right = (Comparable) y;
                return left.compareTo(right);
            }
            default: {
                // Swapping the operands reverses the order: descending.compare(1, 2) calls
                // 2.compareTo(1) and returns a positive number.
                Comparable right2 = (Comparable) x;
                Comparable left2 = (Comparable) y;
                return left2.compareTo(right2);
            }
        }
    }
}
