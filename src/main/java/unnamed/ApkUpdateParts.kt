@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import io.ktor.client.call.HttpClientCall
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.ReaderScope
import io.ktor.utils.io.close
import io.ktor.utils.io.copyAndClose
import io.ktor.utils.io.copyTo
import io.ktor.utils.io.onClose
import java.io.File
import java.io.RandomAccessFile
import kotlin.coroutines.Continuation
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import org.json.JSONObject

typealias ReadChannel = ByteReadChannel
typealias StreamChannel = io.ktor.utils.io.ByteChannel

fun BodyTypeInfo(type: KClass<*>, nullable: Boolean, kotlinType: KType?): TypeInfo = TypeInfo(type, kotlinType)

fun ChannelWriter(channel: ByteWriteChannel, onClose: suspend () -> Unit): ByteWriteChannel = channel.onClose(onClose)

object RequestMethod {
    val GET: HttpMethod = HttpMethod.Get
}

object UrlUtils {
    fun takeFrom(url: URLBuilder, value: String): URLBuilder = url.takeFrom(value)
}

object ChannelUtils {
    suspend fun bodyAsChannel(response: HttpResponse): ByteReadChannel = response.bodyAsChannel()

    suspend fun copyAndClose(source: ByteReadChannel, target: ByteWriteChannel): Long = source.copyAndClose(target)
}

object IoScheduler {
    val INSTANCE: CoroutineDispatcher get() = Dispatchers.IO
}

fun RequestStatement(builder: RequestBuilder, client: HttpClient): HttpStatement = HttpStatement(builder.request, client.ktor)

fun HttpResponse.call(): HttpClientCall = call

suspend fun HttpClientCall.receiveBody(info: TypeInfo): Any? =
    if (info.type == SilentAppUpdateManager.FilesResponse::class) SilentAppUpdateManager.FilesResponse(JSONObject(response.bodyAsText()))
    else bodyNullable(info)

fun FileWriteTask(file: File, completion: Continuation<*>?): suspend ReaderScope.() -> Unit = {
    RandomAccessFile(file, "rw").use { it.setLength(channel.copyTo(it.channel)) }
}

fun ChannelWriterTask(
    block: suspend ReaderScope.() -> Unit,
    channel: StreamChannel,
    completion: Continuation<*>?,
    kind: Byte,
): suspend CoroutineScope.() -> Unit = {
    val nested = Job(coroutineContext.job)
    try {
        block(ReaderScope(channel, coroutineContext + nested))
        nested.complete()
        if (coroutineContext.job.isCancelled) channel.cancel(coroutineContext.job.getCancellationException())
    } catch (cause: Throwable) {
        nested.cancel("Exception thrown while reading from channel", cause)
        channel.close(cause)
    } finally {
        nested.join()
    }
}

fun ChannelCloser(channel: StreamChannel, kind: Byte): (Throwable?) -> Unit = { cause ->
    if (cause != null && !channel.isClosedForRead) channel.cancel(cause)
}

fun JobAwaiter(job: Job, completion: Continuation<*>?, kind: Byte): suspend () -> Unit = { job.join() }

data class ApkFile(val version: Version, val name: String)

class NetworkState

object SilentAppUpdateManager {
    data class FilesResponse(val files: List<ArtifactFile>) {
        constructor(json: JSONObject) : this(json.getJSONArray("files").let { a -> List(a.length()) { ArtifactFile(a.getJSONObject(it)) } })
    }

    // The registry's files.list gives each file's path as its name and its version's path as its owner.
    data class ArtifactFile(val filePath: String, val versionPath: String) {
        constructor(json: JSONObject) : this(json.getString("name"), json.getString("owner"))
    }
}
