/*
 * Runs an animation from a starting velocity and returns the velocity left when it ends. The
 * velocity holder is shared with the callback, so whatever the callback stores there is what gets
 * returned. If the animation is cancelled, the result is read back from the handle instead.
 */
package unnamed

import java.util.concurrent.CancellationException

suspend fun floatAnimationCoroutine(initialValue: Float, animatable: FlingHandler, animationSpec: ScrollReceiver): Float {
    // Magnitudes up to 1, such as 0.8 or -1.0, return unchanged without animating.
    if (!(Math.abs(initialValue) > 1.0f)) {
        return initialValue
    } else {
        val velocity = FloatHolder()
        velocity.value = initialValue
        val lastValue = FloatHolder()
        val handle = Utils.createHandle(28, initialValue)
        try {
            val source = animatable.source
            val callback = VelocityCallback(lastValue, animationSpec, velocity, animatable)
            val startValue = handle.current.value
            val startVelocity = handle.velocityVector
            AnimationRunner.animate(handle, AnimationRequest(source, ResponseFetcher.spec, startValue, startVelocity), Long.MIN_VALUE, callback)
        } catch (e: CancellationException) {
            // On cancellation the remaining velocity is read back from the handle
            velocity.value = (handle.converter.convertBack(handle.velocityVector) as Number).toFloat()
        }

        return velocity.value
    }
}
