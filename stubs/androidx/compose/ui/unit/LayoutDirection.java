// Stands in for Android Compose: the layout direction.
package androidx.compose.ui.unit;

public enum LayoutDirection {
    Ltr,
    Rtl
}
