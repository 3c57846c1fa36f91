/*
 * Two toggle styles, DEFAULT and ACCENT, with ordinals in declaration order.
 */
package com.norvanix.ui.compose.components.controls.toggle;

public enum ToggleStyle {
    DEFAULT, ACCENT
}
