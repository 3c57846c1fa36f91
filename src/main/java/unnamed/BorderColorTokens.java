/*
 * Holds fourteen border colors packed as longs, plus two prebuilt palettes, LIGHT and DARK, built
 * once from NeutralTokens, StateTokens and CriticalTokens. Equality checks every field with
 * ColorUtils.sameColor. The hash folds every field in declaration order, and toString prints each
 * color through ColorValue.describe, so the three stay consistent with the field list. A new field
 * needs the constructor, equals, hashCode and toString updated together.
 */
package unnamed;

public final class BorderColorTokens {
    public static final BorderColorTokens LIGHT;
    public static final BorderColorTokens DARK;
    public final long light;
    public final long hover;
    public final long focus;
    public final long critical;
    public final long calendarWeb;
    public final long timeNow;
    public final long dark;
    public final long timeSlot;
    public final long darker;
    public final long calendarMobile;
    public final long hoverDarker;
    public final long lighter;
    public final long floorMap;
    public final long notificationTag;

    static {
        long base;
        long critical;
        long darker;
        long hoverDarker;
        long lighter;
        // The assignments inside the argument list rely on Java's left-to-right argument
        // evaluation: base is set as the first argument and reused as calendarWeb, and lighter is
        // set before its reuse as notificationTag. critical, darker and hoverDarker are captured
        // here so DARK can reuse them.
        LIGHT = new BorderColorTokens(base = NeutralTokens.base, StateTokens.hover, StateTokens.focus,
                critical = CriticalTokens.critical, base, StateTokens.timeNow, NeutralTokens.dark,
                NeutralTokens.timeSlot, darker = NeutralTokens.darker, StateTokens.calendarMobile,
                hoverDarker = StateTokens.hoverDarker, lighter = NeutralTokens.lighter, StateTokens.floorMap,
                lighter);
        long darkBase;
        long darkDarker;
        long darkLighter;
        // DARK reuses several LIGHT values: critical as critical, LIGHT's hoverDarker in the
        // timeNow slot, and LIGHT's darker as both dark and darker. darkBase fills light and
        // calendarWeb, and darkLighter fills timeSlot and lighter.
        DARK = new BorderColorTokens(darkBase = NeutralTokens.darkBase, StateTokens.darkHover,
                StateTokens.darkFocus, critical, darkBase, hoverDarker, darkDarker = darker,
                darkLighter = NeutralTokens.darkLighter, darkDarker, StateTokens.darkCalendarMobile,
                StateTokens.darkHoverDarker, darkLighter, NeutralTokens.darkFloorMap,
                NeutralTokens.darkNotificationTag);
    }

    public BorderColorTokens(long light, long hover, long focus, long critical, long calendarWeb, long timeNow,
            long dark, long timeSlot, long darker, long calendarMobile, long hoverDarker, long lighter,
            long floorMap, long notificationTag) {
        this.light = light;
        this.hover = hover;
        this.focus = focus;
        this.critical = critical;
        this.calendarWeb = calendarWeb;
        this.timeNow = timeNow;
        this.dark = dark;
        this.timeSlot = timeSlot;
        this.darker = darker;
        this.calendarMobile = calendarMobile;
        this.hoverDarker = hoverDarker;
        this.lighter = lighter;
        this.floorMap = floorMap;
        this.notificationTag = notificationTag;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BorderColorTokens)) {
            return false;
        }
        BorderColorTokens that = (BorderColorTokens) other;
        int kind = ColorValue.KIND;
        return ColorUtils.sameColor(this.light, that.light) && ColorUtils.sameColor(this.hover, that.hover)
                && ColorUtils.sameColor(this.focus, that.focus) && ColorUtils.sameColor(this.critical, that.critical)
                && ColorUtils.sameColor(this.calendarWeb, that.calendarWeb)
                && ColorUtils.sameColor(this.timeNow, that.timeNow) && ColorUtils.sameColor(this.dark, that.dark)
                && ColorUtils.sameColor(this.timeSlot, that.timeSlot) && ColorUtils.sameColor(this.darker, that.darker)
                && ColorUtils.sameColor(this.calendarMobile, that.calendarMobile)
                && ColorUtils.sameColor(this.hoverDarker, that.hoverDarker)
                && ColorUtils.sameColor(this.lighter, that.lighter)
                && ColorUtils.sameColor(this.floorMap, that.floorMap)
                && ColorUtils.sameColor(this.notificationTag, that.notificationTag);
    }

    @Override
    public final int hashCode() {
        int kind = ColorValue.KIND;
        // The fold starts from light's hash times 31. The nested calls then bring in hover through
        // floorMap in declaration order, each with 31, and notificationTag's hash is added last
        // with no multiplier. Reordering the calls changes every hash value.
        int c = Long.hashCode(this.light) * 31;
        return Long.hashCode(this.notificationTag) + Utils.hashWith(Utils.hashWith(Utils.hashWith(
                Utils.hashWith(Utils.hashWith(Utils.hashWith(Utils.hashWith(Utils.hashWith(Utils.hashWith(
                        Utils.hashWith(Utils.hashWith(Utils.hashWith(c, 31, this.hover), 31, this.focus), 31,
                                this.critical), 31, this.calendarWeb), 31, this.timeNow), 31, this.dark), 31,
                        this.timeSlot), 31, this.darker), 31, this.calendarMobile), 31, this.hoverDarker), 31,
                this.lighter), 31, this.floorMap);
    }

    @Override
    public final String toString() {
        String s = ColorValue.describe(this.light);
        String s2 = ColorValue.describe(this.hover);
        String s3 = ColorValue.describe(this.focus);
        String s4 = ColorValue.describe(this.critical);
        String s5 = ColorValue.describe(this.calendarWeb);
        String s6 = ColorValue.describe(this.timeNow);
        String s7 = ColorValue.describe(this.dark);
        String s8 = ColorValue.describe(this.timeSlot);
        String s9 = ColorValue.describe(this.darker);
        String s10 = ColorValue.describe(this.calendarMobile);
        String s11 = ColorValue.describe(this.hoverDarker);
        String s12 = ColorValue.describe(this.lighter);
        String s13 = ColorValue.describe(this.floorMap);
        String s14 = ColorValue.describe(this.notificationTag);
        // The builder calls alternate a label and a described value, so the output lists each
        // field as name=value in declaration order inside one pair of parentheses.
        StringBuilder sb = Utils.builderOf("BorderColorTokensDep(light=", s, ", hover=", s2, ", focus=");
        Utils.appendPairs(sb, s3, ", critical=", s4, ", calendarWeb=");
        Utils.appendPairs(sb, s5, ", timeNow=", s6, ", dark=");
        Utils.appendPairs(sb, s7, ", timeSlot=", s8, ", darker=");
        Utils.appendPairs(sb, s9, ", calendarMobile=", s10, ", hoverDarker=");
        Utils.appendPairs(sb, s11, ", lighter=", s12, ", floorMap=");
        return Utils.finishPairs(sb, s13, ", notificationTag=", s14, ")");
    }
}
