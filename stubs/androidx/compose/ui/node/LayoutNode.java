// Stands in for Jetpack Compose's androidx.compose.ui.node.LayoutNode.
package androidx.compose.ui.node;

import java.util.function.Supplier;

import unnamed.ChangeCallback;
import unnamed.InteropViewHolder;
import unnamed.ModifierNode;
import unnamed.NodeVector;
import unnamed.SemanticsConfig;

public class LayoutNode {
    public static final Supplier<LayoutNode> Constructor = LayoutNode::new;
    public final Children children = new Children();
    public final Chain nodeChain = new Chain();
    public LayoutNode parent;
    public Object lookaheadRoot;
    public InteropViewHolder interopViewHolder;
    public boolean y;
    public boolean S;
    public int semanticsId;
    public Owner owner;
    public Object measurePolicy;
    public Object localValues;
    public Object modifier;
    public int keyHash;

    public static final class Children {
        public NodeVector vector = new NodeVector();
        public ChangeCallback onChanged = () -> {};
    }

    public static final class Chain {
        public ModifierNode head;
        public ModifierNode tail;

        public void runAttachLifecycle() {
        }

        /**
         * Always false here; Compose tests the chain's aggregated node kinds.
         */
        public boolean has(int kind) {
            return false;
        }
    }

    /**
     * Sets parent and owner directly, with no check; Compose throws if the child already has a
     * parent or owner, and attaches it through the owner.
     */
    public void insertAt(int index, LayoutNode child) {
        child.parent = this;
        child.owner = owner;
        children.vector.add(index, child);
        children.onChanged.invoke();
    }

    public void onChildRemoved(LayoutNode child) {
        child.parent = null;
        child.owner = null;
    }

    public boolean isAttached() {
        return owner != null;
    }

    public SemanticsConfig getCollapsedSemantics() {
        return null;
    }

    public void e0() {
    }

    public void Q() {
    }

    public void N() {
    }

    public void P() {
    }

    public static void n0(LayoutNode node) {
    }
}
