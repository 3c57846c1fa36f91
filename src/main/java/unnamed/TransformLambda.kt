package unnamed

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.content.OutgoingContent
import io.ktor.util.pipeline.PipelineContext

class TransformLambda(
    private val kind: Byte,
    private val transform: suspend (Any?, Any?) -> Any?,
) {

    suspend operator fun invoke(transformCollector: PipelineContext<Any, HttpRequestBuilder>, input: Any?) {
        // Kind 0 passes only OutgoingContent inputs; other kinds pass any input.
        if (kind == 0.toByte()) {
            if (input !is OutgoingContent) return
        }

        // A null result emits nothing.
        val transformed: OutgoingContent = transform.invoke(transformCollector.context, input) as OutgoingContent? ?: return

        transformCollector.proceedWith(transformed)
    }

}
