/*
 * Checks a remote artifact repository for the newest APK and, if its version is higher than the
 * built-in one, downloads it into the app cache and opens it through the launcher with a view
 * intent. The flow runs installUpdate, then getFileName, then getDownloadUrl, then downloadTo.
 * getFileName and getDownloadUrl catch their own exceptions, log them and return null. Every
 * download writes to the same cache file, so the newest one replaces the previous one.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.norvanix.app.env.config.Environment
import com.norvanix.kiosk.app.ApkFileProvider
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.copyAndClose
import io.ktor.utils.io.onClose
import java.io.File
import kotlin.coroutines.coroutineContext
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class ApkDownloader(
    val client: HttpClient,
    val deviceOwner: DeviceOwnerManager,
    val config: Config,
    networkState: NetworkState,
    val scope: Scope,
    val context: Context,
) {
    /**
     * The local build version; getFileName's remote version must compare strictly greater than
     * this for an install to start.
     */
    val version: Version = CoroutineUtils.parseVersion("1.9.0")

    // One update check: a file newer than this build is downloaded and handed to the package
    // installer through the launcher; a null at any step ends the check.
    fun installUpdate(launcher: ResultLauncher): Job = scope.launch {
        val file = getFileName() ?: return@launch
        // An equal version also ends the check, so the same release is never offered twice.
        if (file.version <= version) return@launch
        val uri = getDownloadUrl(file.name) ?: return@launch
        withContext(Dispatchers.Main) {
            // The read-grant flag lets the receiving installer open the content Uri returned by
            // downloadTo.
            launcher.launch(Intent(Intent.ACTION_VIEW).setDataAndType(uri, ApkFileProvider.APK_TYPE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }
    }

    /**
     * Requests the artifact's download endpoint under the repository path and pipes the body into
     * downloadTo, returning its content Uri, or null if any step throws.
     */
    suspend fun getDownloadUrl(artifact: String): Uri? = try {
        val path = getRepositoryPath()
        val builder = RequestBuilder()
        builder.url.takeFrom("https://artifactregistry.googleapis.com/download/v1/$path/$artifact:download")
        builder.setMethod(HttpMethod.Get)
        val response = HttpStatement(builder.request, client.ktor).execute()
        downloadTo(response.bodyAsChannel())
    } catch (e: Exception) {
        // ensureActive rethrows if this coroutine was cancelled, so a cancellation propagates
        // instead of turning into a logged null.
        coroutineContext.ensureActive()
        Timber.e(e)
        null
    }

    /**
     * Lists repository files sorted by updateTime descending with pageSize 1, so the only entry is
     * the most recent upload. For versionPath ".../versions/2.0.1", the last path segment "2.0.1"
     * is parsed as the version. An empty list makes first() throw, which yields null.
     */
    suspend fun getFileName(): ApkFile? = try {
        val path = getRepositoryPath()
        val builder = RequestBuilder()
        builder.url.takeFrom("https://artifactregistry.googleapis.com/v1/$path")
        RequestParams.parameter(builder, "orderBy", "updateTime desc")
        RequestParams.parameter(builder, "pageSize", 1)
        builder.setMethod(HttpMethod.Get)
        val response = HttpStatement(builder.request, client.ktor).execute()
        // If typeOf fails, the type info keeps only the class, with a null Kotlin type.
        val typeInfo = TypeInfo(
            SilentAppUpdateManager.FilesResponse::class,
            try {
                typeOf<SilentAppUpdateManager.FilesResponse>()
            } catch (t: Throwable) {
                null
            }
        )
        // A missing body throws here and is caught below as a null result.
        val body = response.call.receiveBody(typeInfo)
            ?: throw NullPointerException("null cannot be cast to non-null type com.norvanix.kiosk.app.update.SilentAppUpdateManager.FilesResponse")
        val last = (body as SilentAppUpdateManager.FilesResponse).files.first()
        ApkFile(
            CoroutineUtils.parseVersion(last.versionPath.split("/").last()),
            last.filePath.split("/").last()
        )
    } catch (e: Exception) {
        coroutineContext.ensureActive()
        Timber.e(e)
        null
    }

    /**
     * Builds the repository-relative resource path. The list request uses it as is, and the
     * download request appends the artifact name and ":download".
     */
    suspend fun getRepositoryPath(): String {
        val env = Environment.PRODUCTION
        val projectId = when (env) {
            Environment.PRODUCTION -> "YOUR_PRODUCTION_PROJECT_ID"
            else -> "YOUR_STAGING_PROJECT_ID"
        }
        return "projects/$projectId/locations/europe-west3/repositories/kiosk-apk/files"
    }

    suspend fun downloadTo(source: ByteReadChannel): Uri {
        // mkdir's result is ignored, because the directory usually exists already after the first
        // download.
        val cacheDir = File(context.cacheDir.path + "/apk")
        cacheDir.mkdir()
        val file = File(cacheDir, "kiosk-app-update.apk")
        val writerContext = CoroutineName("file-writer") + Dispatchers.IO
        val fileWriter = FileWriteTask(file, null)
        // The channel is created with autoFlush on, so each write reaches the writer coroutine
        // without an explicit flush.
        val channel = ByteChannel(true)
        // Writes everything sent into the channel to the file on a background coroutine
        val writerJob = GlobalScope.launch(writerContext, block = ChannelWriterTask(fileWriter, channel, null, 1.toByte()))
        // Closes the channel once the writer job ends, including when it fails, so the copying
        // side does not wait forever.
        writerJob.invokeOnCompletion(ChannelCloser(channel, 0.toByte()))
        val target = channel.onClose(JobAwaiter(writerJob, null, 0.toByte()))
        // copyAndClose copies the whole response body and then closes the target, which ends the
        // writer's input.
        source.copyAndClose(target)
        // The path segment and file name match the file written above under cacheDir/apk.
        return Uri.parse("content://${context.packageName}.fileprovider/apk/${file.name}")
    }
}
