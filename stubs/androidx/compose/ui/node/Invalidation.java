// Stands in for Jetpack Compose's invalidation kinds of androidx.compose.ui.node.
package androidx.compose.ui.node;

public enum Invalidation {
    LookaheadMeasurement, LookaheadPlacement, Measurement, Placement
}
