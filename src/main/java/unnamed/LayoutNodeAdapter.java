/*
 * Multi-role helper whose three untyped fields, current, secondary and primary, mean different
 * things depending on the constructor, and whose methods cast them to the types they expect. As a
 * node applier, primary is the root LayoutNode, current is the node being edited, and secondary is
 * an ArrayList parent stack driven by withParent and pop. Other roles are three invalidation
 * queues, a styled-attribute reader over a Context and TypedArray, a keyed factory map, a
 * lifecycle event poster, a context snapshot factory and a chain of value-change checks. Calling a
 * method on an instance built for another role fails with a cast or null error.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.compose.ui.node.Invalidation;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.node.Owner;
import androidx.compose.ui.platform.AndroidComposeView;
import androidx.lifecycle.Lifecycle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.reflect.KVariance;

public final class LayoutNodeAdapter implements NodeApplier, CancellableChannel, KeyedElement {
    public Object current;
    public Object secondary;
    public Object primary;

    /**
     * Leaves all three fields null, so the caller must assign the ones its role needs through the
     * public fields before calling that role's methods.
     */
    public LayoutNodeAdapter() {}

    // The variant selects which fields this instance starts with.
    public LayoutNodeAdapter(byte variant) {
        // Variant 3 creates the three NodeQueues that invalidateNode and hasPendingChanges use.
        // Variant 4 fills only primary, and 8 creates two HashMaps and a ConcurrentHashMap. Any other value sets only
        // current.
        switch (variant) {
            case 3:
                primary = new NodeQueue((byte) 22);
                secondary = new NodeQueue((byte) 22);
                current = new NodeQueue((byte) 22);
                return;
            case 4:
                primary = new StateStore();
                return;
            case 8:
                primary = new HashMap<>();
                secondary = new ConcurrentHashMap<>();
                current = new HashMap<>();
                return;
            default:
                current = new SyncObject((byte) 25);
                return;
        }
    }

    /**
     * Primary keeps the delegate for cancel, while the output and root info are wrapped once here
     * and later returned by getOutputInfo and getRootInfo. The getClass calls make a null info
     * fail now rather than on first use.
     */
    public LayoutNodeAdapter(CancellableChannel delegate) {
        primary = delegate;
        OutputInfo output = delegate.getOutputInfo();
        output.getClass();
        secondary = new OutputInfoWrapper(output);
        RootInfo root = delegate.getRootInfo();
        root.getClass();
        current = new RootInfoWrapper(root);
    }

    /**
     * Resets the parent stack and makes the root current. It then removes the root's children from
     * last to first, passing each to onChildRemoved while it is still in the vector. onChanged fires once,
     * after the clear, and an empty vector skips the loop.
     */
    public void clearAndPush() {
        ((ArrayList) this.secondary).clear();
        this.current = this.primary;
        var root = (LayoutNode) this.primary;
        var nodes = root.children;
        int index = ((NodeVector) nodes.vector).size - 1;
        while (-1 < index) {
            root.onChildRemoved((LayoutNode) nodes.vector.content[index]);
            --index;
        }
        ((NodeVector) nodes.vector).clear();
        ((ChangeCallback) nodes.onChanged).invoke();
    }

    /**
     * Pushes the current node onto the secondary stack before descending, so every withParent must
     * be matched by a pop to restore the parent.
     */
    @Override
    public void withParent(Object parent) {
        ((ArrayList) this.secondary).add(this.current);
        this.current = parent;
    }

    /**
     * Restores the most recently pushed node; popping an empty stack throws
     * IndexOutOfBoundsException from ArrayList.remove(-1).
     */
    @Override
    public void pop() {
        var stack = (ArrayList) this.secondary;
        this.current = stack.remove(stack.size() - 1);
    }

    /**
     * Valid only on instances built from a delegate channel, where current holds the
     * RootInfoWrapper.
     */
    @Override
    public RootInfo getRootInfo() {
        return (RootInfoWrapper) this.current;
    }

    /**
     * Returns the OutputInfoWrapper made by the delegate constructor; on other instances the cast
     * fails.
     */
    @Override
    public OutputInfo getOutputInfo() {
        return (OutputInfoWrapper) this.secondary;
    }

    /**
     * Needs a variant 3 instance. For example, a Placement invalidation for a node whose
     * lookaheadRoot is null lands only in secondary, while a LookaheadPlacement for the same node
     * lands in both secondary and current.
     */
    public void invalidateNode(LayoutNode node, Invalidation invalidation) {
        var primary = (NodeQueue) this.primary;
        var secondary = (NodeQueue) this.secondary;
        var current = (NodeQueue) this.current;
        // Lookahead kinds always go to current as well as to their own queue. Measurement and
        // Placement go to current alone when node.lookaheadRoot is set, and otherwise to primary or
        // secondary.
        switch (invalidation) {
            case LookaheadMeasurement: {
                primary.add(node);
                current.add(node);
                break;
            }
            case LookaheadPlacement: {
                secondary.add(node);
                current.add(node);
                break;
            }
            case Measurement: {
                boolean inLookaheadPass = node.lookaheadRoot != null;
                if (inLookaheadPass) {
                    current.add(node);
                    break;
                }
                primary.add(node);
                break;
            }
            case Placement: {
                boolean inLookaheadPass = node.lookaheadRoot != null;
                if (inLookaheadPass) {
                    current.add(node);
                    break;
                }
                secondary.add(node);
                break;
            }
            default: {
                // Any invalidation kind other than the four handled here is treated as impossible.
                Checks.unreachable();
                break;
            }
        }
    }

    /**
     * Inserts into the children of whichever node withParent last made current.
     */
    @Override
    public void insertNode(int index, Object instance) {
        var node = (LayoutNode) instance;
        ((LayoutNode) this.current).insertAt(index, node);
    }

    /**
     * Builds a ContextRestore from the snapshot's key and state plus releaseCount, and runs the
     * snapshot's callback with it. The callback's result is stored back into the snapshot. Only
     * after the callback returns is each pending action it recorded replayed in list order,
     * calling target.restore with releaseCount and that action's saved value.
     */
    @Override
    public void applyFrame(Object frame, ExecutionContext releaseCount) {
        var state = (ContextSnapshot) frame;
        state.getClass();
        var frameOperations = new ContextRestore(state.key, releaseCount, state.state);
        state.callback.accept(frameOperations);
        state.result = frameOperations.result;
        var recomposables = ((ArrayList) frameOperations.actions).iterator();
        while (recomposables.hasNext()) {
            var recomposable = (PendingAction) recomposables.next();
            recomposable.getClass();
            recomposable.target.restore(releaseCount, recomposable.value);
        }
    }

    /**
     * Removes from the highest index down so that lower indices stay valid, e.g. index 2 and count
     * 3 remove 4, then 3, then 2. Each child goes to onChildRemoved while it is still in the
     * vector, and onChanged fires once per removal. A count of 0 removes nothing.
     */
    @Override
    public void removeNodes(int index, int count) {
        var node = (LayoutNode) this.current;
        var nodes = node.children;
        if (count < 0) {
            Invariants.fail("count (" + count + ") must be greater than 0");
        }
        for (int keyIndex = index + count - 1; keyIndex >= index; keyIndex--) {
            node.onChildRemoved((LayoutNode) nodes.vector.content[keyIndex]);
            ((NodeVector) nodes.vector).removeAt(keyIndex);
            ((ChangeCallback) nodes.onChanged).invoke();
        }
    }

    /**
     * Moves count children one at a time, firing onChanged after each removal and after each
     * insertion, so a move of two nodes fires it four times.
     */
    @Override
    public void moveNodes(int from, int to, int count) {
        var node = (LayoutNode) this.current;
        var nodes = node.children;
        if (from != to) {
            for (int i = 0; i < count; ++i) {
                int fromIndex = from > to ? from + i : from;
                // Moving forward, each step removes the element now at from and inserts it at to +
                // count - 2. With from 1, to 4 and count 2, both steps insert at index 4, so the
                // moved nodes keep their order. Moving back, step i moves from + i to to + i, so
                // from 5, to 1 and count 2 moves index 5 to 1, then 6 to 2.
                int toIndex = from > to ? to + i : to + count - 2;
                var list = (LayoutNode) ((NodeVector) nodes.vector).removeAt(fromIndex);
                ((ChangeCallback) nodes.onChanged).invoke();
                ((NodeVector) nodes.vector).add(toIndex, list);
                ((ChangeCallback) nodes.onChanged).invoke();
            }
            // These three follow-up calls run once after all moves, and are skipped along with
            // everything else when from equals to.
            node.e0();
            node.Q();
            node.N();
        }
    }

    /**
     * Deliberately empty; removal side effects happen in removeNodes through onChildRemoved.
     */
    @Override
    public void onNodeRemoved(int index, Object instance) {
    }

    /**
     * Prepares an attached node for reuse. Its modifier chain is detached and reattached, it gets
     * a fresh semanticsId, and the owner's node map, rect tracker and autofill tracking move from
     * the old id to the new one.
     */
    @Override
    public void reuseNode() {
        var node = (LayoutNode) this.current;
        var chain = node.nodeChain;
        if (!node.isAttached()) {
            Invariants.fail("onReuse is only expected on attached node");
        }
        // An interop view still parented by its holder only has its reset callback run; a view
        // that was taken out is added back.
        InteropViewHolder holder = node.interopViewHolder;
        if (holder != null) {
            final View androidView = holder.view;
            if (androidView.getParent() == holder) {
                holder.resetCallback.invoke();
            } else {
                holder.addView(androidView);
            }
        }
        node.y = false;
        // When S is set it is only cleared and the detach passes are skipped. Otherwise the chain
        // is walked from tail toward head three separate times. Every attached entry is reset
        // before any runs its detach lifecycle, and all have run it before any is marked detached.
        if (node.S) {
            node.S = false;
        } else {
            ModifierNode tail = chain.tail;
            for (ModifierNode entry = tail; entry != null; entry = entry.parent) {
                if (entry.attached) {
                    entry.reset();
                }
            }
            for (ModifierNode entry = tail; entry != null; entry = entry.parent) {
                if (entry.attached) {
                    entry.runDetachLifecycle();
                }
            }
            for (ModifierNode entry = tail; entry != null; entry = entry.parent) {
                if (entry.attached) {
                    entry.markAsDetached();
                }
            }
        }
        // The node leaves the rect tracker while it still carries its old id, and is added back at
        // the end under the new id.
        int oldId = node.semanticsId;
        Owner owner = node.owner;
        if (owner != null) {
            NodeRectTracker rectManager = owner.getRectManager();
            if (rectManager != null) {
                rectManager.removeNode(node);
            }
        }
        // Ids come from a shared atomic counter, so each reuse yields a never-before-used value,
        // e.g. 41 right after 40.
        node.semanticsId = IdGenerator.counter.addAndGet(1);
        Owner owner2 = node.owner;
        if (owner2 != null) {
            AndroidComposeView androidComposeView = (AndroidComposeView) owner2;
            // The owner's node lookup drops the old id and maps the new id to this node.
            androidComposeView.getLayoutNodes().remove(oldId);
            androidComposeView.getLayoutNodes().put(node.semanticsId, node);
        }
        // Reattachment walks head to child, the reverse of the detach passes, and marks every
        // chain entry attached, not only those that were attached before.
        for (ModifierNode head = chain.head; head != null; head = head.child) {
            head.markAsAttached();
        }
        chain.runAttachLifecycle();
        // P is called on the node only when the chain reports kind 8.
        if (chain.has(8)) {
            node.P();
        }
        LayoutNode.n0(node);
        Owner owner3 = node.owner;
        if (owner3 != null) {
            final AndroidComposeView androidComposeView = (AndroidComposeView) owner3;
            if (AndroidComposeView.c()) {
                AutofillController autofillManager = androidComposeView.getAutofillManager();
                if (autofillManager != null) {
                    final AndroidComposeView autofillView = autofillManager.view;
                    PlatformAutofill autofillTree = autofillManager.platformAutofill;
                    var semanticsIdByAutofillId = autofillManager.trackedIds;
                    // Hidden is reported for the old id only if it was tracked. Visible is
                    // reported for the new id only if the collapsed semantics carry an autofill
                    // type.
                    if (semanticsIdByAutofillId.remove(oldId)) {
                        autofillTree.notifyVisibilityChanged(autofillView, oldId, false);
                    }
                    SemanticsConfig config = node.getCollapsedSemantics();
                    boolean needsAutofill = (config != null) && config.entries.contains(SemanticsKeys.autofillType);
                    if (needsAutofill) {
                        semanticsIdByAutofillId.add(node.semanticsId);
                        autofillTree.notifyVisibilityChanged(autofillView, node.semanticsId, true);
                    }
                }
            }
        }
        Owner owner4 = node.owner;
        if (owner4 != null) {
            NodeRectTracker rectManager = owner4.getRectManager();
            if (rectManager != null) {
                rectManager.addNode(node);
            }
        }
    }

    /**
     * Reports pending work if any of the three queues' sets is non-empty. It checks primary, then
     * current, then secondary, returning at the first non-empty one.
     */
    public boolean hasPendingChanges() {
        var primary = (NodeQueue) this.primary;
        boolean primaryUpdates = ((NodeTreeSet) primary.set).isEmpty();
        if (!primaryUpdates) {
            return true;
        }
        var current = (NodeQueue) this.current;
        boolean currentUpdates = ((NodeTreeSet) current.set).isEmpty();
        if (!currentUpdates) {
            return true;
        }
        var secondary = (NodeQueue) this.secondary;
        boolean lookaheadUpdates = ((NodeTreeSet) secondary.set).isEmpty();
        return !lookaheadUpdates;
    }

    /**
     * Walks the entries in the secondary list and skips owners whose state is below 1. The first
     * non-null item in an active owner's list calls Checks.abort and ends the walk; if none is
     * found, the method returns with no effect. CopyOnWriteArrayList iteration sees a snapshot, so
     * entries added meanwhile are not visited.
     */
    public void dispatchPendingA() {
        for (OwnerEntry entry : (CopyOnWriteArrayList<OwnerEntry>) this.secondary) {
            StateOwner owner = entry.owner;
            if (owner.state < 1) {
                continue;
            }
            for (Object item : owner.entries.list()) {
                if (item == null) {
                    continue;
                }
                Checks.abort();
                return;
            }
        }
    }

    /**
     * Same walk and outcome as dispatchPendingA, over the same list.
     */
    public void dispatchPendingB() {
        for (OwnerEntry entry : (CopyOnWriteArrayList<OwnerEntry>) this.secondary) {
            StateOwner owner = entry.owner;
            if (owner.state < 1) {
                continue;
            }
            for (Object item : owner.entries.list()) {
                if (item == null) {
                    continue;
                }
                Checks.abort();
                return;
            }
        }
    }

    /**
     * Same walk and outcome as dispatchPendingA, over the same list.
     */
    public void dispatchPendingC() {
        for (OwnerEntry entry : (CopyOnWriteArrayList<OwnerEntry>) this.secondary) {
            StateOwner owner = entry.owner;
            if (owner.state < 1) {
                continue;
            }
            for (Object item : owner.entries.list()) {
                if (item == null) {
                    continue;
                }
                Checks.abort();
                return;
            }
        }
    }

    /**
     * An instance counts as done when primary's value is no longer the very object captured in
     * current. If the value is unchanged, the parent in secondary decides, and a null parent ends
     * the chain with false. So the result is true when any instance from here up the chain has a
     * changed value; two unchanged instances in a row return false.
     */
    public boolean isDone() {
        var lastMeasuredConstraints = (StateValue) this.primary;
        Object lastMeasuredDimensions = lastMeasuredConstraints.getValue();
        if (lastMeasuredDimensions == this.current) {
            var parent = (LayoutNodeAdapter) this.secondary;
            if (parent == null || !parent.isDone()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Forwards cancellation to the channel held in primary; its IOException propagates unchanged.
     */
    @Override
    public void cancel() throws IOException {
        ((CancellableChannel) this.primary).cancel();
    }

    /**
     * Releases the TypedArray in secondary; the attribute readers below must not be called
     * afterwards.
     */
    public void recycleAttributes() {
        ((TypedArray) this.secondary).recycle();
    }

    /**
     * Builds the key as the type's full name, path value and code joined by colons, with a null
     * path or path value becoming empty. For example, type a.B with path x gives a.B:x: followed
     * by the code's string form. A null type throws, and an absent key returns null from the
     * secondary ConcurrentHashMap.
     */
    public InstanceFactoryEntry findByKey(KClassRef type, DefinitionQualifier path, DefinitionQualifier code) {
        var key = new StringBuilder(ClassNames.fullName(Objects.requireNonNull(type))).append(':');
        String pathValue;
        if (path == null || (pathValue = path.getValue()) == null) {
            pathValue = "";
        }
        key.append(pathValue).append(':').append(code);
        return (InstanceFactoryEntry) ((ConcurrentHashMap) this.secondary).get(key.toString());
    }

    /**
     * Fetches a value from the primary supplier and hands it to the given consumer first. It then
     * wraps that value with the key in current and the consumer in secondary, producing the
     * snapshot that applyFrame later consumes.
     */
    @Override
    public Object createRecomposer(ValueConsumer mutex) {
        Object coroutineContext = ((ValueSupplier) this.primary).get();
        mutex.accept(coroutineContext);
        return new ContextSnapshot((TypedKey) this.current, coroutineContext, (ValueConsumer) this.secondary);
    }

    /**
     * Both accessors return current; getKey casts it, so it needs an instance built by the
     * name-based constructor.
     */
    @Override
    public TypedKey getKey() {
        return (TypedKey) this.current;
    }

    @Override
    public Object getCurrent() {
        return this.current;
    }

    /**
     * Prefers loading the color list through its resource id with the stored Context. It falls
     * back to the TypedArray's own value when the attribute is absent, its id is 0 or the loader
     * returns null.
     */
    public ColorStateList getColorStateListAttr(int index) {
        TypedArray array = (TypedArray) this.secondary;
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList stateList = CoroutineUtils.loadColorStateList((Context) this.primary, resourceId);
                if (stateList != null) {
                    return stateList;
                }
            }
        }
        return array.getColorStateList(index);
    }

    /**
     * When a resource id exists, the loader's result is returned even if it is null; only an
     * absent attribute or id 0 reaches the TypedArray fallback.
     */
    public Drawable getDrawableAttr(int index) {
        TypedArray array = (TypedArray) this.secondary;
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                return DrawableLoader.load((Context) this.primary, resourceId);
            }
        }
        return array.getDrawable(index);
    }

    /**
     * Returns null when the attribute is absent or has no resource id, never falling back to the
     * TypedArray. The lookup runs while holding the shared manager's lock.
     */
    public Drawable getDrawableCompat(int index) {
        Drawable drawable = null;
        if (((TypedArray) this.secondary).hasValue(index)) {
            int resourceId = ((TypedArray) this.secondary).getResourceId(index, 0);
            if (resourceId != 0) {
                DrawableManager manager = DrawableManager.get();
                Context context = (Context) this.primary;
                synchronized (manager) {
                    drawable = manager.resourceManager.getDrawable(context, resourceId, true);
                }
            }
        }
        return drawable;
    }

    /**
     * Returns null when the font resource id is 0 or the context is restricted. The TypedValue
     * scratch object is created on first use and kept in current for later calls.
     */
    public Typeface getFontAttr(int index, int style, FontCallback fontCallback) {
        int fontFamilyResId = ((TypedArray) this.secondary).getResourceId(index, 0);
        if (fontFamilyResId != 0) {
            TypedValue value = (TypedValue) this.current;
            if (value == null) {
                value = new TypedValue();
                this.current = value;
            }
            Context context = (Context) this.primary;
            boolean restricted = context.isRestricted();
            if (!restricted) {
                boolean isXmlFont = true;
                return FontLoader.loadFont(context, fontFamilyResId, value, style, fontCallback, isXmlFont);
            }
        }
        return null;
    }

    /**
     * Obtains styled attributes with a default style resource of 0; the resulting TypedArray
     * should be released through recycleAttributes.
     */
    public static LayoutNodeAdapter fromAttributes(Context context, AttributeSet attrs, int[] defStyleRes, int defStyle) {
        return new LayoutNodeAdapter(
                context,
                context.obtainStyledAttributes(attrs, defStyleRes, defStyle, 0)
        );
    }

    /**
     * Any previously stored dispatch is run directly before being replaced, so an earlier event is
     * delivered before the next one is posted. The new dispatch then goes to the front of the
     * handler's queue.
     */
    public void postDispatch(Lifecycle.Event event) {
        var previous = (LifecycleDispatchRunnable) this.current;
        if (previous != null) {
            previous.run();
        }
        var dispatch = new LifecycleDispatchRunnable((LifecycleStateRegistry) this.primary, event);
        this.current = dispatch;
        ((Handler) this.secondary).postAtFrontOfQueue(dispatch);
    }

    /**
     * Builds the TypedKey in current from the name and a descriptor of ContextSnapshot. It tries
     * to attach a generic form with one invariant type parameter bounded by Object.
     */
    public LayoutNodeAdapter(String name, ValueSupplier parentContext, ValueConsumer block) {
        this.primary = parentContext;
        this.secondary = block;
        KClassRef typeInfo = ReflectionSupport.kotlinClass(ContextSnapshot.class);
        TypeRef genericType = null;
        try {
            TypeProjections projections = TypeProjections.companion;
            var componentClass = ReflectionSupport.kotlinClass(LayoutNodeAdapter.class);
            var declarationVariance = KVariance.INVARIANT;
            ReflectionSupport.factory.getClass();
            var componentKType = new TypeParameterRef(componentClass, declarationVariance);
            ReflectionSupport.setUpperBounds(componentKType, ReflectionSupport.typeOf(Object.class));

            List tuple = Collections.EMPTY_LIST;
            tuple.getClass();
            var genericArguments = new TypeRef(componentKType, tuple, 0);
            genericType = ReflectionSupport.parameterizedTypeOf(ContextSnapshot.class, CoroutineUtils.listOf(genericArguments));
        } catch (Throwable ignored) {}

        TypeDescriptor componentType = new TypeDescriptor(typeInfo, false, genericType);
        this.current = new TypedKey(name, componentType);
    }

    /**
     * Attribute-reader role, used by the get*Attr methods and recycleAttributes.
     */
    public LayoutNodeAdapter(Context context, TypedArray attributes) {
        this.primary = context;
        this.secondary = attributes;
    }

    public LayoutNodeAdapter(io.sentry.b5 env, io.sentry.Hint logger, io.sentry.hints.c obj) {
        this.primary = env;
        this.secondary = logger;
        this.current = obj;
    }

    /**
     * Creates the CopyOnWriteArrayList walked by the dispatchPending methods and a HashMap in
     * current, and keeps the runnable in primary.
     */
    public LayoutNodeAdapter(Runnable runnable) {
        this.secondary = new CopyOnWriteArrayList();
        this.current = new HashMap();
        this.primary = runnable;
    }

    /**
     * Captures parentJob's value now so that isDone can later tell whether it has changed; list
     * becomes the parent link that isDone follows.
     */
    public LayoutNodeAdapter(ObservableValue parentJob, LayoutNodeAdapter list) {
        this.primary = parentJob;
        this.secondary = list;
        this.current = parentJob.getValue();
    }

    /**
     * Has no effect while the root in primary has no owner.
     */
    public void notifyOwnerChanged() {
        var owner = ((LayoutNode) this.primary).owner;
        if (owner != null) {
            ((AndroidComposeView) owner).s();
        }
    }
}
