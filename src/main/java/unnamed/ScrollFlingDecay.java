/*
 * Scroll handler used while a fling decays. Each scrollBy turns the float delta into an offset,
 * applies reversal, and dispatches it with first argument 2. It returns the consumed amount with
 * reversal undone, converted back to a float.
 */
package unnamed;

import androidx.compose.foundation.gestures.FlingCancellationException;

public final class ScrollFlingDecay implements ScrollHandler {
    public final ScrollingState animationState;
    public final ScrollDispatcher decay;

    public ScrollFlingDecay(ScrollingState animationState, ScrollDispatcher decay) {
        this.animationState = animationState;
        this.decay = decay;
    }

    @Override
    public final float scrollBy(float delta) {
        float abs = Math.abs(delta);
        ScrollingState state = this.animationState;
        // A zero delta passes even while scrolling is disabled; any other delta then cancels the
        // fling by throwing.
        if (abs != 0.0f && !state.scrollEnabled.getValue()) {
            throw new FlingCancellationException("The fling animation was cancelled");
        }
        long offset = state.reverseIfNeeded(state.toOffset(delta));
        return state.toFloat(state.reverseConsumed(this.decay.dispatchScroll(2, offset)));
    }
}
