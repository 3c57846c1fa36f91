// Stands in for Jetpack Compose's androidx.compose.ui.platform.AndroidComposeView.
package androidx.compose.ui.platform;

import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.node.Owner;

import java.util.HashMap;

import unnamed.AutofillController;
import unnamed.NodeRectTracker;

public class AndroidComposeView implements Owner {
    public final NodeMap layoutNodes = new NodeMap();
    /**
     * Null until assigned here; Compose's view creates its own rect manager.
     */
    public NodeRectTracker rectManager;
    public AutofillController autofillManager;

    public static final class NodeMap extends HashMap<Integer, LayoutNode> {
    }

    public static boolean c() {
        return false;
    }

    public NodeMap getLayoutNodes() {
        return layoutNodes;
    }

    @Override
    public NodeRectTracker getRectManager() {
        return rectManager;
    }

    public AutofillController getAutofillManager() {
        return autofillManager;
    }

    public void s() {
    }
}
