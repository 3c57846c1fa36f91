/*
 * Declares a nested three-state enum whose constants are also exposed as a Kotlin EnumEntries
 * list.
 */
package com.charleskorn.kaml;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

final class YamlPolymorphicInput {
    enum CurrentField {
        NotStarted,
        Type,
        Content;

        /**
         * Built once at class load from values(), so getEntries returns the same list on every
         * call instead of a fresh array copy.
         */
        private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return entries;
        }
    }
}
