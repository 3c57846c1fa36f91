/*
 * Passes an input through a suspend transform and emits the result as a Body; when kind is 0,
 * non-Body inputs are dropped first.
 */
package unnamed

class TransformLambda(
    private val kind: Byte,
    private val transform: SuspendTriFunction,
) {

    suspend operator fun invoke(transformCollector: TransformCollector, input: Any?) {
        if (kind == 0.toByte()) {
            if (input !is Body) return
        }

        // A null result ends the call without emitting, while a non-null result that is not a Body
        // throws ClassCastException.
        val transformed: Body = transform.invoke(transformCollector.context, input) as Body? ?: return

        transformCollector.emit(transformed)
    }

}
