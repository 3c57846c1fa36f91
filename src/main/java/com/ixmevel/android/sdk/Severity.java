/*
 * Two log levels; declaration order makes Warning rank below Error.
 */
package com.ixmevel.android.sdk;

public enum Severity {
    Warning,
    Error
}
