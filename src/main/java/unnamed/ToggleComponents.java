/*
 * Draws a two-part switch. ToggleWithBody holds the state: a remembered interaction tracker, a
 * function that maps checked to a thumb position, an AnimatedFloat and a coroutine scope. It
 * registers effects that animate toward the target whenever checked changes, emits a container
 * node that is toggleable when a callback is given, and calls Toggle. Toggle picks the track color
 * from style, enabled and checked, takes the thumb offset from the press state or the animation,
 * and emits the track node and the thumb box. Both run inside restart groups and store update
 * blocks for re-running.
 */
package unnamed;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.ui.node.LayoutNode;

import com.norvanix.ui.compose.components.controls.toggle.ToggleStyle;

public abstract class ToggleComponents {
    /**
     * Thumb travel is given in density-independent units and converted to pixels through
     * Locals.density wherever it is used.
     */
    public static final float THUMB_TRAVEL = 34.0F;
    public static final TweenConfig TWEEN = new TweenConfig(100, null, 6);

    public static final void Toggle(boolean checked, boolean enabled, ScopeState animation, InteractionTracker interactions,
            ToggleStyle style, UiComposer composer, int changed) {
        SharedObjects boxScope = SharedObjects.boxScope;
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(1951962021);
        int dirty;
        // Each parameter has a pair of flag bits, and the composer checks a parameter only when
        // the caller left that pair zero. With changed = 0 and only checked changed, dirty is
        // 2+32+128+1024+8192+65536 = 74914.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changed(boxScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composerImpl.changedBoolean(checked) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composerImpl.changedBoolean(enabled) ? 256 : 128;
        }
        if ((changed & 3072) == 0) {
            dirty |= composerImpl.changed(animation) ? 2048 : 1024;
        }
        if ((changed & 24576) == 0) {
            dirty |= composerImpl.changed(interactions) ? 16384 : 8192;
        }
        if ((196608 & changed) == 0) {
            // style is compared by ordinal, with null mapped to -1, so a null style counts as a
            // value of its own.
            dirty |= composerImpl.changedInt(style == null ? -1 : style.ordinal()) ? 131072 : 65536;
        }
        // 74899 masks bit 0 and each "unchanged" bit, and 74898 is the pattern when every
        // parameter is unchanged. For example, 74914 & 74899 = 74882, which differs, so the body
        // runs.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 74899) != 74898)) {
            long trackColor;
            switch (style) {
                case DEFAULT:
                    if (enabled) {
                        // Every branch opens its own replace group so the composer keeps slot
                        // groups apart when enabled or checked flips between passes.
                        composerImpl.startReplaceGroup(236997377);
                        if (checked) {
                            composerImpl.startReplaceGroup(237017682);
                            trackColor = Themes.colors(composerImpl).toggle.trackCheckedEnabled;
                            composerImpl.endGroup(false);
                        } else {
                            composerImpl.startReplaceGroup(237068305);
                            trackColor = Themes.colors(composerImpl).toggle.trackUncheckedEnabled;
                            composerImpl.endGroup(false);
                        }
                        composerImpl.endGroup(false);
                        break;
                    }
                    composerImpl.startReplaceGroup(237128817);
                    if (checked) {
                        composerImpl.startReplaceGroup(237148874);
                        trackColor = Themes.colors(composerImpl).toggle.trackCheckedDisabled;
                        composerImpl.endGroup(false);
                    } else {
                        composerImpl.startReplaceGroup(237207433);
                        trackColor = Themes.colors(composerImpl).toggle.trackUncheckedDisabled;
                        composerImpl.endGroup(false);
                    }
                    composerImpl.endGroup(false);
                    break;
                case ACCENT:
                    if (enabled) {
                        composerImpl.startReplaceGroup(237310136);
                        if (checked) {
                            composerImpl.startReplaceGroup(237329790);
                            trackColor = Themes.colors(composerImpl).accent.checkedTrack;
                            composerImpl.endGroup(false);
                        } else {
                            composerImpl.startReplaceGroup(237400284);
                            trackColor = Themes.colors(composerImpl).accent.uncheckedTrack;
                            composerImpl.endGroup(false);
                        }
                        composerImpl.endGroup(false);
                        break;
                    }
                    composerImpl.startReplaceGroup(237482930);
                    if (checked) {
                        composerImpl.startReplaceGroup(237501995);
                        // A disabled ACCENT toggle reuses the enabled ACCENT track colors with
                        // alpha reduced to 0.2 when checked and 0.6 when unchecked.
                        trackColor = ColorValue.withAlpha(0.2F, Themes.colors(composerImpl).accent.checkedTrack);
                        composerImpl.endGroup(false);
                    } else {
                        composerImpl.startReplaceGroup(237591337);
                        trackColor = ColorValue.withAlpha(0.6F, Themes.colors(composerImpl).accent.uncheckedTrack);
                        composerImpl.endGroup(false);
                    }
                    composerImpl.endGroup(false);
                    break;
                default:
                    Checks.noWhenBranchMatched();
                    return;
            }
            float offset;
            // dirty >> 12 & 0xe moves the interactions flags from bits 13–15 down to bits 1–3,
            // where the pressed-state collector reads them.
            if ((Boolean) InteractionStates.collectPressed(interactions, composerImpl, dirty >> 12 & 0xe).getValue()) {
                composerImpl.startReplaceGroup(1338702732);
                // While the toggle is pressed, the thumb jumps to 32 when checked or 2 when
                // unchecked, converted to pixels, rather than following the animation.
                offset = ((DensityConverter) composerImpl.consume(Locals.density))
                        .toPx(checked ? THUMB_TRAVEL - 2.0F : 2.0F);
                composerImpl.endGroup(false);
            } else {
                composerImpl.startReplaceGroup(1338910525);
                composerImpl.endGroup(false);
                offset = ((Number) animation.valueState.getValue()).floatValue();
            }
            AlignmentValue trackAlignment = LayoutKeys.trackAlignment;
            EmptyPipeline empty = EmptyPipeline.INSTANCE;
            // The track is a 64 by 32 box aligned with trackAlignment and drawn in trackColor on a
            // rounded shape.
            Pipeline track = SizeKt.height(
                    SizeKt.width(SharedObjects.align(empty, trackAlignment), 64.0F), 32.0F);
            CornerSpec corner = new CornerSpec();
            Pipeline trackBackground = Contexts.background(track, trackColor,
                    new RoundedShape(corner, corner, corner, corner));
            LayoutPolicy policy = Boxes.measurePolicy(LayoutKeys.topStart, false);
            int hashCode = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValues locals = composerImpl.currentLocalValues();
            Pipeline materialized = Materializer.materialize(composerImpl, trackBackground);
            // A layout node is emitted in a fixed order: start the reusable node, create or reuse
            // it, set the measure policy, locals and key hash, update, then set the modifier.
            // endGroup(true) later closes this node.
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(LayoutNode.Constructor);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, LayoutKeys.setMeasurePolicy, policy);
            NodeUpdater.set(composerImpl, LayoutKeys.setLocalValues, locals);
            NodeUpdater.set(composerImpl, LayoutKeys.setKeyHash, Integer.valueOf(hashCode));
            NodeUpdater.update(composerImpl);
            NodeUpdater.set(composerImpl, LayoutKeys.setModifier, materialized);
            Pipeline thumbBase = SharedObjects.align(empty, LayoutKeys.thumbAlignment);
            boolean offsetChanged = composerImpl.changedFloat(offset);
            Object remembered = composerImpl.rememberedValue();
            // A new ThumbOffset is remembered whenever the offset changes, so the OffsetElement
            // always reads the latest position.
            if (offsetChanged || remembered == Remembered.EMPTY) {
                remembered = new ThumbOffset(offset);
                composerImpl.updateRememberedValue(remembered);
            }
            LazyValue offsetProvider = (LazyValue) remembered;
            Pipeline thumb = SizeKt.e(Indications.indication(
                    thumbBase.then(new OffsetElement(offsetProvider)), interactions, Ripples.create(4, 0L)));
            long thumbColor;
            switch (style) {
                case DEFAULT:
                    composerImpl.startReplaceGroup(1871607751);
                    thumbColor = Themes.colors(composerImpl).toggle.thumb;
                    composerImpl.endGroup(false);
                    break;
                case ACCENT:
                    composerImpl.startReplaceGroup(1871610383);
                    thumbColor = Themes.colors(composerImpl).surface.thumb;
                    composerImpl.endGroup(false);
                    break;
                default:
                    composerImpl.startReplaceGroup(1871605352);
                    composerImpl.endGroup(false);
                    Checks.noWhenBranchMatched();
                    return;
            }
            // The thumb box is drawn as a circle in a color chosen by style, inside the track
            // node.
            Boxes.box(Contexts.background(thumb, thumbColor, Shapes.CIRCLE), composerImpl, 0);
            composerImpl.endGroup(true);
        } else {
            composerImpl.skipToGroupEnd();
        }
        UpdateScope updateScope = composerImpl.endRestartGroup();
        if (updateScope != null) {
            updateScope.block = new ToggleStyleUpdate(checked, enabled, animation, interactions, style, changed);
        }
    }

    public static final void ToggleWithBody(Pipeline modifier, ToggleStyle style, boolean checked,
            LazyValue onCheckedChange, boolean enabled, InteractionTracker interactions, UiComposer composer,
            int changed) {
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(-1472850013);
        // Only checked, onCheckedChange and enabled are compared. The other slots get fixed bits 6
        // and 196608.
        int dirty = changed | 6 | (composerImpl.changedBoolean(checked) ? 256 : 128)
                | (composerImpl.changedInstance(onCheckedChange) ? 2048 : 1024)
                | (composerImpl.changedBoolean(enabled) ? 16384 : 8192) | 196608;
        InteractionTracker tracker;
        Pipeline resolvedModifier;
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 74899) != 74898)) {
            Object L = composerImpl.rememberedValue();
            ScopeHolderKey empty = Remembered.EMPTY;
            if (L == empty) {
                L = new InteractionTracker();
                composerImpl.updateRememberedValue(L);
            }
            tracker = (InteractionTracker) L;
            ByteCodec density = Locals.density;
            float padding = ((DensityConverter) composerImpl.consume(density)).toPx(4.0F);
            float travel = ((DensityConverter) composerImpl.consume(density)).toPx(THUMB_TRAVEL);
            boolean sizesChanged = composerImpl.changedFloat(padding) | composerImpl.changedFloat(travel);
            Object L2 = composerImpl.rememberedValue();
            // ThumbPosition is rebuilt when the padding or travel in pixels changes, for example
            // after a density change, and invoking it with checked gives the target offset.
            if (sizesChanged || L2 == empty) {
                L2 = new ThumbPosition(travel, padding);
                composerImpl.updateRememberedValue(L2);
            }
            float floatValue = ((Number) ((LazyValue) L2).invoke(checked)).floatValue();
            Object L3 = composerImpl.rememberedValue();
            // The AnimatedFloat is created once from the first target and kept, so later targets
            // reach it only through the effects below.
            if (L3 == empty) {
                L3 = new AnimatedFloat(floatValue, VectorConverters.FLOAT, 0.01F, 8);
                composerImpl.updateRememberedValue(L3);
            }
            AnimatedFloat animated = (AnimatedFloat) L3;
            Object L4 = composerImpl.rememberedValue();
            if (L4 == empty) {
                ParentContext parent = composerImpl.parentContext;
                RememberedScope rememberedScope = new RememberedScope(parent);
                composerImpl.updateRememberedValue(rememberedScope);
                L4 = rememberedScope;
            }
            TaskScope taskScope = (TaskScope) L4;
            boolean effectChanged = composerImpl.changedInstance(animated) | composerImpl.changedFloat(padding);
            Object L5 = composerImpl.rememberedValue();
            if (effectChanged || L5 == empty) {
                L5 = new AnimationEffect(animated, padding);
                composerImpl.updateRememberedValue(L5);
            }
            ValueSupplier effect = (ValueSupplier) L5;
            // The AnimationEffect is pushed as a side-effect operation first, and its argument is
            // then written at index 0 of that pushed operation.
            OperationStack operations = composerImpl.changeListWriter.changeList.operations;
            operations.push(Operations.SIDE_EFFECT);
            OperationArgs.setObject(operations, 0, effect);
            Boolean key = checked;
            boolean targetChanged = composerImpl.changedInstance(animated) | composerImpl.changedFloat(floatValue)
                    | composerImpl.changedInstance(taskScope);
            Object L6 = composerImpl.rememberedValue();
            if (targetChanged || L6 == empty) {
                L6 = new AnimateToTarget(animated, floatValue, taskScope, (byte) 0);
                composerImpl.updateRememberedValue(L6);
            }
            LazyValue animateToTarget = (LazyValue) L6;
            int shifted = dirty >> 6;
            // The launched effect is keyed on checked, so each flip restarts AnimateToTarget,
            // which moves the animation toward the new floatValue.
            Contexts.launchedEffect(key, animateToTarget, composerImpl);
            resolvedModifier = EmptyPipeline.INSTANCE;
            Pipeline toggleable;
            // The toggleable behavior and the minimum touch target are added only when
            // onCheckedChange is non-null. Without a callback the container is built from
            // EmptyPipeline.
            if (onCheckedChange != null) {
                ToggleRole role = new ToggleRole(2);
                toggleable = new ToggleablePipeline(checked, tracker, enabled, role, onCheckedChange);
            } else {
                toggleable = resolvedModifier;
            }
            Pipeline touchTarget;
            if (onCheckedChange != null) {
                touchTarget = TouchTargets.MINIMUM;
            } else {
                touchTarget = resolvedModifier;
            }
            Pipeline container = SizeKt.f(
                    SizeKt.j(touchTarget.then(toggleable)));
            LayoutPolicy policy = Boxes.measurePolicy(LayoutKeys.topStart, false);
            int hashCode = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValues locals = composerImpl.currentLocalValues();
            Pipeline materialized = Materializer.materialize(composerImpl, container);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(LayoutNode.Constructor);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, LayoutKeys.setMeasurePolicy, policy);
            NodeUpdater.set(composerImpl, LayoutKeys.setLocalValues, locals);
            NodeUpdater.set(composerImpl, LayoutKeys.setKeyHash, Integer.valueOf(hashCode));
            NodeUpdater.update(composerImpl);
            NodeUpdater.set(composerImpl, LayoutKeys.setModifier, materialized);
            // The flags are remapped into Toggle's slots. dirty >> 3 & 0x70 moves checked's
            // 128/256 to 16/32, and shifted & 0x380 moves enabled's 8192/16384 to 128/256. For
            // example, a changed checked (256) arrives as 32.
            Toggle(checked, enabled, animated.state, tracker, style, composerImpl,
                    dirty >> 3 & 0x70 | 6 | shifted & 0x380 | 0x36000);
            composerImpl.endGroup(true);
        } else {
            composerImpl.skipToGroupEnd();
            // The skip path hands the caller's modifier and interactions to the update block. The
            // execute path passes EmptyPipeline and the remembered tracker instead.
            resolvedModifier = modifier;
            tracker = interactions;
        }
        UpdateScope updateScope = composerImpl.endRestartGroup();
        if (updateScope != null) {
            updateScope.block = new ToggleLayoutUpdate(resolvedModifier, style, checked, onCheckedChange, enabled,
                    tracker, changed);
        }
    }
}
