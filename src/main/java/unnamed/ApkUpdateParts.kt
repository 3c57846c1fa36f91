/*
 * Reads HTTP bodies, parsing a files listing from JSON by hand, and streams byte channels into
 * files under a nested job, cancelling or closing the channel when the reader fails or its caller
 * is cancelled.
 */
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import io.ktor.client.call.HttpClientCall
import io.ktor.client.statement.bodyAsText
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ReaderScope
import io.ktor.utils.io.close
import io.ktor.utils.io.copyTo
import java.io.File
import java.io.RandomAccessFile
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import org.json.JSONObject

/**
 * Only FilesResponse is parsed from the raw text with org.json; other types use the client's own
 * conversion.
 */
suspend fun HttpClientCall.receiveBody(info: TypeInfo): Any? =
    if (info.type == SilentAppUpdateManager.FilesResponse::class) SilentAppUpdateManager.FilesResponse(JSONObject(response.bodyAsText()))
    else bodyNullable(info)

/**
 * Writes from offset zero, then cuts the length to the bytes copied: 6 MB over an older 10 MB file
 * leaves 6 MB.
 */
fun FileWriteTask(file: File, completion: Continuation<*>?): suspend ReaderScope.() -> Unit = {
    RandomAccessFile(file, "rw").use { it.setLength(channel.copyTo(it.channel)) }
}

fun ChannelWriterTask(
    block: suspend ReaderScope.() -> Unit,
    channel: ByteChannel,
    completion: Continuation<*>?,
    kind: Byte,
): suspend CoroutineScope.() -> Unit = {
    val nested = Job(coroutineContext.job)
    try {
        // The child Job makes launches inside the block children that the final join waits for.
        block(ReaderScope(channel, coroutineContext + nested))
        nested.complete()
        // A cancelled caller cancels the channel with its cause.
        if (coroutineContext.job.isCancelled) channel.cancel(coroutineContext.job.getCancellationException())
    } catch (cause: Throwable) {
        nested.cancel("Exception thrown while reading from channel", cause)
        channel.close(cause)
    } finally {
        nested.join()
    }
}

/**
 * A null cause leaves the channel alone.
 */
fun ChannelCloser(channel: ByteChannel, kind: Byte): (Throwable?) -> Unit = { cause ->
    if (cause != null && !channel.isClosedForRead) channel.cancel(cause)
}

fun JobAwaiter(job: Job, completion: Continuation<*>?, kind: Byte): suspend () -> Unit = { job.join() }

data class ApkFile(val version: Version, val name: String)

class NetworkState

object SilentAppUpdateManager {
    data class FilesResponse(val files: List<ArtifactFile>) {
        /**
         * A missing files array or key throws JSONException.
         */
        constructor(json: JSONObject) : this(json.getJSONArray("files").let { a -> List(a.length()) { ArtifactFile(a.getJSONObject(it)) } })
    }

    // The registry's files.list gives each file's path as its name and its version's path as its owner.
    data class ArtifactFile(val filePath: String, val versionPath: String) {
        constructor(json: JSONObject) : this(json.getString("name"), json.getString("owner"))
    }
}
