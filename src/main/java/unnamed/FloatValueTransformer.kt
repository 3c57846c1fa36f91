/*
 * Wraps either a TypeAnimation or an Animatable behind a single suspend invoke, with kind choosing
 * the branch. Kind 0 treats the input as a vertical offset, runs it through the node's scroll
 * function and returns the resulting y. Kind 1 animates the Animatable to the stored value and
 * returns Unit.
 */
package unnamed

class FloatValueTransformer private constructor(
    val kind: Byte,
    val target: Any,
    var value: Float
) {
    /**
     * Kind 1 keeps the value that the Animatable is animated to.
     */
    constructor(animatable: Animatable, value: Float) : this(1, animatable, value)

    /**
     * Kind 0 does not use value, so it starts at zero.
     */
    constructor(animation: TypeAnimation) : this(0, animation, 0.0f)

    suspend fun invoke(input: Any?): Any? = when (kind.toInt()) {
        0 -> {
            val offsetY = (input as Number).toFloat()
            val animation = target as TypeAnimation
            // Throws IllegalArgumentException when the node's props hold no scroll function.
            val scrollBy = animation.node.config.props.get(MotionKeys.CURRENT)
                as (suspend (PackedOffset) -> PackedOffset)?
                ?: throw IllegalArgumentException("Required value was null.")
            animation.node.config.get(SemanticsKeys.TARGET) as AxisRange
            // Packs (0, offsetY) as two raw float bit patterns into one long
            val packed = (0.0f.toRawBits().toLong() shl 32) or (offsetY.toRawBits().toLong() and 0xffffffffL)
            val result = scrollBy(PackedOffset(packed))
            // The low 32 bits of the result hold y; for example, a result packing (0, 12f) decodes
            // here to 12f.
            Float.fromBits((result.packedValue and 0xffffffffL).toInt())
        }
        else -> {
            Animatable.animate(target as Animatable, value, AnimationSpecs.DEFAULT)
            Unit
        }
    }
}
