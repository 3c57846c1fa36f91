/*
 * Three composable text functions built on a restart-group composer. Text merges a style onto the
 * one provided under defaultTextStyle and provides the result to its content. Label and Panel
 * resolve default arguments and a color, then hand a copied TextStyleSpec to
 * CoroutineUtils.basicText or basicRichText. Each function opens a restart group, builds dirty
 * flags from change checks, skips its body when nothing tracked changed, and after endRestartGroup
 * stores an update block that can re-run it with the recorded arguments. The start and end calls
 * must stay paired on every path.
 */
package unnamed;

import java.util.Map;

public abstract class ComposeWidgets {
    public static final ByteCodec defaultTextStyle;

    static {
        // defaultTextStyle is the key that Text consumes to read the current style and uses to
        // provide the merged one.
        TextStyleBuilder builder = new TextStyleBuilder((byte) 2);
        defaultTextStyle = new ByteCodec(builder, (byte) 0);
    }

    public static final void Text(TextStyleSpec textStyle, Slot content, UiComposer composer, int changed) {
        UiComposerImpl impl = (UiComposerImpl) composer;
        impl.startRestartGroup(15327438);
        // Each parameter has a pair of flag bits: 4 or 2 for textStyle, 32 or 16 for content,
        // depending on whether a change was seen. For example, with changed = 0 and only content
        // changed, dirty is 2 | 32 = 34.
        int dirty = (impl.changed(textStyle) ? 4 : 2) | changed | (impl.changedInstance(content) ? 32 : 16);
        // Mask 0x13 keeps bit 0 and the "unchanged" bit of each parameter, and 18 means both
        // parameters are unchanged with no forced run. For example, dirty = 34 gives 34 & 0x13 =
        // 2, which is not 18, so the body runs.
        if (impl.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            // Merges textStyle onto the style currently provided under defaultTextStyle, then
            // provides the merged style to content.
            Contexts.provide(defaultTextStyle.provides(((TextStyleSpec) impl.consume(defaultTextStyle)).merge(textStyle)),
                    content, impl, dirty & 0x70 | 8);
        } else {
            impl.skipToGroupEnd();
        }
        UpdateScope updateScope = impl.endRestartGroup();
        if (updateScope != null) {
            // The block records the caller's original changed value rather than dirty, so a re-run
            // computes its flags afresh.
            updateScope.block = new RecomposeBlock(textStyle, content, changed, (byte) 4);
        }
    }

    public static final void Label(final String text, Pipeline modifier, long color, long fontSize, long letterSpacing,
            TextAlignment textAlign, long lineHeight, int overflow, boolean softWrap, int maxLines,
            int minLines, TextStyleSpec textStyle, UiComposer composer, int i, int i2) {
        UiComposerImpl impl = (UiComposerImpl) composer;
        impl.startRestartGroup(1809465675);
        int alignmentFlags = 2;
        int i3;
        // When the caller's two bits for text are zero, the composer checks text itself. Otherwise
        // the caller's flags are kept as they are.
        if ((i & 6) == 0) {
            i3 = (impl.changed(text) ? 4 : 2) | i;
        } else {
            i3 = i;
        }
        // Bit 1 of i2 marks modifier as defaulted, and both of its flag bits are then set so it
        // never counts as changed.
        int modifierDefault = i2 & 2;
        Pipeline labelModifier;
        if (modifierDefault != 0) {
            i3 |= 0x30;
            labelModifier = modifier;
        } else if ((i & 0x30) == 0) {
            labelModifier = modifier;
            i3 |= impl.changed(modifier) ? 32 : 16;
        } else {
            labelModifier = modifier;
        }
        int colorDefault = i2 & 4;
        if (colorDefault != 0) {
            i3 |= 0x180;
        } else if ((i & 0x180) == 0) {
            i3 |= impl.changedLong(color) ? 256 : 128;
        }
        // The constant sets fixed flag pairs for the parameters that are not compared
        // individually.
        int i5 = i3 | 0x36db6c00;
        int alignmentDefault = i2 & 0x400;
        TextAlignment alignment;
        if (alignmentDefault != 0) {
            alignmentFlags = 6;
            alignment = textAlign;
        } else {
            alignment = textAlign;
            if (impl.changed(textAlign)) {
                alignmentFlags = 4;
            }
        }
        // i6 holds the flags for the later parameters: alignment's pair, a fixed block, and
        // textStyle as 8388608 when changed or 4194304 when not.
        int i6 = alignmentFlags | 0x1b6db0 | (impl.changed(textStyle) ? 8388608 : 4194304);
        int resolvedOverflow = 1;
        // The body runs when bit 0 is set, or when either masked flag word differs from its
        // all-unchanged pattern.
        if (impl.shouldExecute(i5 & 1, (0x12492493 & i5) != 306783378 || (i6 & 0x492493) != 4793490)) {
            impl.startDefaults();
            // Bit 0 of i with valid defaults is a restart: caller values are kept and overflow
            // passes through.
            if ((i & 1) != 0 && !impl.getDefaultsInvalid()) {
                impl.skipToGroupEnd();
                resolvedOverflow = overflow;
            } else {
                // Otherwise overflow becomes 1. fontSize, lineHeight and letterSpacing become
                // TextUnits.UNSPECIFIED, and softWrap, maxLines and minLines are reset
                // whatever was passed. Modifier, color and alignment are reset only when their bit
                // in i2 is set.
                if (modifierDefault != 0) {
                    labelModifier = EmptyPipeline.INSTANCE;
                }
                if (colorDefault != 0) {
                    color = ColorValue.UNSPECIFIED;
                }
                fontSize = TextUnits.UNSPECIFIED;
                if (alignmentDefault != 0) {
                    alignment = null;
                }
                // The chained assignments leave fontSize, lineHeight and letterSpacing all equal
                // to TextUnits.UNSPECIFIED.
                lineHeight = fontSize;
                maxLines = Integer.MAX_VALUE;
                softWrap = true;
                minLines = 1;
                letterSpacing = lineHeight;
            }
            impl.endDefaults();
            impl.startReplaceGroup(-565217106);
            long resolvedColor;
            int defaultAlignment;
            // ColorValue.UNSPECIFIED is treated as "no color". The fallback order is textStyle's color,
            // then the color provided under ContentColors.LOCAL.
            if (color != ColorValue.UNSPECIFIED) {
                resolvedColor = color;
                defaultAlignment = 0;
            } else {
                impl.startReplaceGroup(-565216333);
                resolvedColor = textStyle.getColor();
                if (resolvedColor == ColorValue.UNSPECIFIED) {
                    resolvedColor = ((ColorValue) impl.consume(ContentColors.LOCAL)).value;
                }
                defaultAlignment = 0;
                impl.endGroup(false);
            }
            impl.endGroup(false);
            // A null alignment is passed as 0 through defaultAlignment. The last argument forwards
            // text and modifier flags from i5 along with fixed bits.
            CoroutineUtils.basicText(text, labelModifier,
                    TextStyleSpec.copyWith(textStyle, resolvedColor, fontSize, letterSpacing,
                            alignment != null ? alignment.value : defaultAlignment, lineHeight, 16609104),
                    resolvedOverflow, softWrap, maxLines, minLines, impl,
                    i5 & 0x7e | 0xdb6c00 | i5 << 18 & 0x70000000);
        } else {
            impl.skipToGroupEnd();
            // The skip path keeps the caller's overflow so the update block replays the same
            // value.
            resolvedOverflow = overflow;
        }
        UpdateScope updateScope = impl.endRestartGroup();
        if (updateScope != null) {
            // The block records the values resolved in this pass, such as a defaulted modifier or
            // color, together with the caller's original i and i2.
            updateScope.block = new LabelUpdate(text, labelModifier, color, fontSize, letterSpacing, alignment,
                    lineHeight, resolvedOverflow, softWrap, maxLines, minLines, textStyle, i, i2);
        }
    }

    public static final void Panel(RichText text, Pipeline modifier, long color, long fontSize,
            long letterSpacing, long lineHeight, int overflow, boolean softWrap, int maxLines, int minLines,
            Map inlineContent, LazyValue onTextLayout, TextStyleSpec textStyle, UiComposer composer, int i) {
        UiComposerImpl impl = (UiComposerImpl) composer;
        impl.startRestartGroup(292247417);
        // Only text, color and textStyle are compared; every other parameter has fixed
        // flags.
        int i4 = i | (impl.changed(text) ? 4 : 2) | 0x30 | (impl.changedLong(color) ? 256 : 128) | 0x36db6c00;
        // textStyle is compared as 67108864 for changed or 33554432 for unchanged, and the
        // remaining slots get fixed flags.
        int i5 = (impl.changed(textStyle) ? 67108864 : 33554432) | 0xdb6db6;
        Pipeline modifier2;
        Map resolvedInlineContent;
        LazyValue resolvedOnTextLayout;
        if (impl.shouldExecute(i4 & 1, (0x12492493 & i4) != 306783378 || (i5 & 0x2492493) != 38347922)) {
            impl.startDefaults();
            ScopeHolderKey empty = Remembered.EMPTY;
            // A restart with valid defaults keeps the caller's modifier, inlineContent and onTextLayout.
            if ((i & 1) != 0 && !impl.getDefaultsInvalid()) {
                impl.skipToGroupEnd();
                modifier2 = modifier;
                resolvedInlineContent = inlineContent;
                resolvedOnTextLayout = onTextLayout;
            } else {
                // With defaults, the arguments for fontSize, letterSpacing, lineHeight, overflow,
                // softWrap, maxLines, minLines, modifier and inlineContent are all ignored.
                fontSize = TextUnits.UNSPECIFIED;
                // The default onTextLayout is a ProgressLazy created on the first pass and
                // remembered, so later recompositions reuse the same instance.
                Object L = impl.rememberedValue();
                if (L == empty) {
                    L = new ProgressLazy((byte) 26);
                    impl.updateRememberedValue(L);
                }
                resolvedOnTextLayout = (LazyValue) L;
                modifier2 = EmptyPipeline.INSTANCE;
                MapHolder emptyMap = MapHolder.EMPTY;
                lineHeight = fontSize;
                maxLines = Integer.MAX_VALUE;
                resolvedInlineContent = emptyMap;
                overflow = 1;
                softWrap = true;
                minLines = 1;
                letterSpacing = lineHeight;
            }
            impl.endDefaults();
            impl.startReplaceGroup(1676919644);
            long resolvedColor;
            if (color != ColorValue.UNSPECIFIED) {
                resolvedColor = color;
            } else {
                impl.startReplaceGroup(1676920417);
                resolvedColor = textStyle.getColor();
                if (resolvedColor == ColorValue.UNSPECIFIED) {
                    resolvedColor = ((ColorValue) impl.consume(ContentColors.LOCAL)).value;
                }
                impl.endGroup(false);
            }
            impl.endGroup(false);
            // The link color comes from LinkColorLocals. The remembered LinkStyles, an underlined
            // span in that color, is rebuilt only on the first pass or when the color changes.
            long linkColor = ((LinkColors) impl.consume(LinkColorLocals.LOCAL)).color;
            boolean linkColorChanged = impl.changedLong(linkColor);
            Object L2 = impl.rememberedValue();
            if (linkColorChanged || L2 == empty) {
                L2 = new LinkStyles(new SpanStyleSpec(linkColor, 0L, null, null, null, null, null, 0L, null, null, null,
                        0L, TextDecorations.UNDERLINE, null, 61438), null, null, null);
                impl.updateRememberedValue(L2);
            }
            LinkStyles linkStyles = (LinkStyles) L2;
            // A value of 4 in bits 1–3 means text was reported changed.
            boolean textChanged = (i4 & 0xe) == 4;
            boolean stylesChanged = impl.changed(linkStyles) | textChanged;
            Object L3 = impl.rememberedValue();
            // The transformed text is recomputed when the link styles or the text change, and
            // otherwise the remembered RichText is reused.
            if (stylesChanged || L3 == empty) {
                L3 = text.transform(new LinkStyleTransform(linkStyles, (byte) 18));
                impl.updateRememberedValue(L3);
            }
            // The trailing integers are fixed flag words passed to basicRichText.
            CoroutineUtils.basicRichText((RichText) L3, modifier2,
                    TextStyleSpec.copyWith(textStyle, resolvedColor, fontSize, letterSpacing, 0, lineHeight,
                            16609104),
                    resolvedOnTextLayout, overflow, softWrap, maxLines, minLines, resolvedInlineContent, impl, 115043376, 6);
        } else {
            impl.skipToGroupEnd();
            // Skipping keeps the caller's modifier, inlineContent and onTextLayout so the update
            // block replays them unchanged.
            modifier2 = modifier;
            resolvedInlineContent = inlineContent;
            resolvedOnTextLayout = onTextLayout;
        }
        UpdateScope updateScope = impl.endRestartGroup();
        if (updateScope != null) {
            updateScope.block = new PanelUpdate(text, modifier2, color, fontSize, letterSpacing, lineHeight,
                    overflow, softWrap, maxLines, minLines, resolvedInlineContent, resolvedOnTextLayout, textStyle, i);
        }
    }
}
