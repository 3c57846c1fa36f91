// Stands in for Jetpack Compose's androidx.compose.ui.node.LayoutNode.
package androidx.compose.ui.node;

import java.util.function.Supplier;

import unnamed.ChangeCallback;
import unnamed.InteropViewHolder;
import unnamed.ModifierNode;
import unnamed.NodeVector;
import unnamed.SemanticsConfig;

public class LayoutNode {
    public static final Supplier<LayoutNode> U = LayoutNode::new;
    public final Children o = new Children();
    public final Chain J = new Chain();
    public LayoutNode parent;
    public Object m_2;
    public InteropViewHolder t;
    public boolean y;
    public boolean S;
    public int b;
    public Owner s;
    public Object measurePolicy;
    public Object localValues;
    public Object modifier;
    public int keyHash;

    public static final class Children {
        public Object vector = new NodeVector();
        public Object onChanged = (ChangeCallback) () -> {};
    }

    public static final class Chain {
        public Object head;
        public Object tail;

        public void runAttachLifecycle() {
        }

        public boolean has(int kind) {
            return false;
        }
    }

    public void K(int index, LayoutNode child) {
        child.parent = this;
        child.s = s;
        ((NodeVector) o.vector).add(index, child);
        ((ChangeCallback) o.onChanged).invoke();
    }

    public void c0(LayoutNode child) {
        child.parent = null;
        child.s = null;
    }

    public boolean R() {
        return s != null;
    }

    public SemanticsConfig E() {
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
