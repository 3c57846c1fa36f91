/*
 * Callback that applies its fixed index to the FocusNode passed in. Modes 0, 1 and 2 all call
 * performAction with the index, and any other mode calls checkAction. An argument that is not a
 * FocusNode throws ClassCastException.
 */
package unnamed;

public final class DeviceCapabilityCheck implements UnaryCallback {
    public final byte mode;

    public final int index;
    
    public DeviceCapabilityCheck(int index, byte mode) {
        this.mode = mode;
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = index;
        switch (mode) {
            case 0:
                FocusNode node = (FocusNode) obj;
                return node.performAction(i);
            case 1:
                FocusNode node2 = (FocusNode) obj;
                return node2.performAction(i);
            case 2:
                return ((FocusNode) obj).performAction(i);
            default:
                return ((FocusNode) obj).checkAction(i);
        }
    }
}
