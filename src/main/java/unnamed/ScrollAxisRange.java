/*
 * Holds providers for a scroll value and its maximum; toString reads both at call time and always
 * prints reverseScrolling=false.
 */
package unnamed;

public final class ScrollAxisRange {
    public final ValueProvider value;
    public final ValueProvider maxValue;

    public ScrollAxisRange(ValueProvider value, ValueProvider maxValue) {
        this.value = value;
        this.maxValue = maxValue;
    }
    
    @Override
    public final String toString(){
        Object v = value.getValue();
        Object max = maxValue.getValue();
        return "ScrollAxisRange(value=" + v + ", maxValue=" + max + ", reverseScrolling=" + false + ")";
    }
}
