/*
 * Five string styles (literal, folded, double-quoted, single-quoted and plain), with getEntries
 * returning a list built once from values().
 */
package com.charleskorn.kaml;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MultiLineStringStyle {
    Literal,
    Folded,
    DoubleQuoted,
    SingleQuoted,
    Plain;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
