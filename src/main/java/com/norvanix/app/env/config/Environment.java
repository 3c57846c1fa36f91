/*
 * Five deployment environments; KioskApp checks whether the resolved value is PRODUCTION to pick
 * the Phrase distribution.
 */
package com.norvanix.app.env.config;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Environment {
    PRODUCTION,
    STAGE,
    INTEGRATION,
    SANDBOX,
    LOCAL;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
