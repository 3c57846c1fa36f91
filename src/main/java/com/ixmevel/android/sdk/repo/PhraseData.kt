/*
 * Bundles name-keyed maps of strings, string lists and nested string maps.
 */
package com.ixmevel.android.sdk.repo

internal data class PhraseData(val strings: Map<String, String>, val arrays: Map<String, List<String>>, val plurals: Map<String, Map<String, String>>)
