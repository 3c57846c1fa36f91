package unnamed;

import androidx.compose.ui.platform.AndroidComposeView;

public final class DeviceCapabilityCheck implements UnaryCallback {
    public final byte mode;

    public final int index;
    
    public DeviceCapabilityCheck(int i, byte mode) {
        this.mode = mode;
        index = i;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = index;
        // Modes 0, 1 and 2 all call performAction with index; any other mode calls checkAction
        // instead.
        switch (mode) {
            case 0:
                FocusNode node = (FocusNode) obj;
                Class cls = AndroidComposeView.N0;
                return node.performAction(i);
            case 1:
                FocusNode node2 = (FocusNode) obj;
                Class cls2 = AndroidComposeView.N0;
                return node2.performAction(i);
            case 2:
                return ((FocusNode) obj).performAction(i);
            default:
                return ((FocusNode) obj).checkAction(i);
        }
    }
}
