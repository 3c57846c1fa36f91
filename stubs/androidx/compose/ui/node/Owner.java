// Stands in for Jetpack Compose's androidx.compose.ui.node.Owner.
package androidx.compose.ui.node;

import unnamed.NodeRectTracker;

public interface Owner {
    NodeRectTracker getRectManager();
}
