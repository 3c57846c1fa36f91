/*
 * Tests ApkDownloader and the update flow of KioskActivity against a MockEngine that acts as an
 * artifact registry. registry answers list requests with JSON entries and :download requests with
 * a file's bytes. container puts that engine behind the HttpClient in a Koin container, either a
 * fresh one or the app's own. The tests cover installing a newer build through a content URI,
 * skipping a build that is not newer, the parcel layout of the update-service call, and how
 * failures and cancellation surface.
 */
package unnamed

import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import com.norvanix.kiosk.app.KioskActivity
import android.os.Parcel
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.respondError
import io.ktor.http.HttpStatusCode
import java.io.File
import java.io.IOException
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApkDownloaderTest {
    class Artifact(val name: String, val version: String, val updateTime: String, val bytes: ByteArray)

    // The artifact registry: lists and serves the files it is given.
    private fun registry(vararg files: Artifact) = MockEngine { request ->
        val path = request.url.encodedPath
        /**
         * A download path ends with the file name plus :download, and a name that no file has gets
         * 404.
         */
        if (path.endsWith(":download")) {
            val file = files.find { it.name == path.substringAfterLast('/').removeSuffix(":download") }
            if (file == null) respondError(HttpStatusCode.NotFound) else respond(file.bytes)
        } else {
            var list = files.toList()
            // Order and size follow the query. With both artifacts, updateTime desc and pageSize 1
            // list only newer, because its timestamp sorts later as text.
            if (request.url.parameters["orderBy"] == "updateTime desc") list = list.sortedByDescending { it.updateTime }
            request.url.parameters["pageSize"]?.let { list = list.take(it.toInt()) }
            respond(JSONObject().put("files", JSONArray(list.map {
                // Each entry is named by the request path plus the file name, and its owner ends
                // in the artifact's version.
                JSONObject().put("name", "$path/${it.name}").put("owner", "projects/p/versions/${it.version}")
                    .put("updateTime", it.updateTime)
            })).toString())
        }
    }

    private val context = RuntimeEnvironment.getApplication()

    // The container with the registry in place of its client, which fails on an error status as the app's does.
    private fun container(engine: MockEngine, koin: GlobalKoin = KoinBuilder().also { KoinModuleSetup(context, 28).applyTo(it) }.koin) =
        koin.apply { declare(HttpClient::class.java) { HttpClient(io.ktor.client.HttpClient(engine) { expectSuccess = true }) } }

    private fun downloader(engine: MockEngine) = container(engine).get(ApkDownloader::class.java)

    private fun startScreen(engine: MockEngine): KioskActivity {
        // Puts the mock client into the app's own container so that the activity built next
        // resolves it.
        container(engine, GlobalKoin.koin!!)
        return Robolectric.buildActivity(KioskActivity::class.java).setup().get()
    }

    /**
     * The two builds differ greatly in size, so comparing bytes shows which one was saved.
     */
    private val older = Artifact("kiosk-1.9.0.apk", "1.9.0", "2024-05-01T10:00:00Z", Random.nextBytes(200_000))
    private val newer = Artifact("kiosk-1.10.2.apk", "1.10.2", "2024-06-01T10:00:00Z", Random.nextBytes(10))
    private val apk = File(context.cacheDir, "apk/kiosk-app-update.apk")

    @After
    fun tearDown() {
        AppState.reset()
    }

    @Test
    fun theKioskScreenInstallsANewerBuild() {
        val shadow = shadowOf(startScreen(registry(older, newer)))
        var started: Intent? = null
        // Polls for up to ten seconds, idling the main looper every 10 ms, because the install
        // intent arrives only after asynchronous work.
        val end = System.currentTimeMillis() + 10_000
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            started = shadow.nextStartedActivityForResult?.intent
        }
        assertEquals(listOf(Intent.ACTION_VIEW, "content://com.norvanix.kiosk.app.fileprovider/apk/kiosk-app-update.apk",
            "application/vnd.android.package-archive", Intent.FLAG_GRANT_READ_URI_PERMISSION),
            listOf(started!!.action, started.data.toString(), started.type, started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION))
        assertArrayEquals(newer.bytes, context.contentResolver.openInputStream(started.data!!)!!.use { it.readBytes() })
    }

    @Test
    fun onlyABuildNewerThanThisOneIsDownloaded() = runBlocking {
        val engine = registry(older)
        val activity = startScreen(engine)
        // Waits for every child of the downloader's scope job, so work launched in that scope has
        // finished before the asserts.
        GlobalKoin.koin!!.get(ApkDownloader::class.java).scope.coroutineContext.job.children.forEach { it.join() }
        // Exactly one request was made, a listing, and no :download followed.
        assertEquals(listOf(false), engine.requestHistory.map { it.url.encodedPath.endsWith(":download") })
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertFalse(apk.exists())
    }

    @Test
    fun sendsTheUpdateRequestToTheService() {
        val read = ArrayList<Any?>()
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("com.google.android.play.core.appupdate.protocol.IAppUpdateService")
                // After the interface token, the proxy writes the package name, the int 1 that
                // marks a non-null parcelable, the bundle and the callback binder, with nothing
                // left over.
                read.addAll(listOf(code, flags, reply, data.readString(), data.readInt(),
                    Bundle.CREATOR.createFromParcel(data).getString("kind"), data.readStrongBinder(), data.dataAvail()))
                return true
            }
        }
        val callback = AppUpdateCallback()
        AppUpdateServiceProxy(service).requestUpdateInfo("com.norvanix.kiosk.app", Bundle().apply { putString("kind", "update") }, callback)
        assertEquals(listOf(2, IBinder.FLAG_ONEWAY, null, "com.norvanix.kiosk.app", 1, "update", callback, 0), read)
    }

    @Test
    fun failuresGiveNullAndCancellationPropagates() = runBlocking {
        // An empty listing, a 500 status and a thrown IOException each give null rather than an
        // exception.
        assertNull(downloader(registry()).getFileName())
        assertNull(downloader(MockEngine { respondError(HttpStatusCode.InternalServerError) }).getFileName())
        assertNull(downloader(MockEngine { throw IOException("registry down") }).getDownloadUrl("kiosk-1.9.0.apk"))

        val registry = downloader(registry(older, newer))
        registry.getDownloadUrl("kiosk-1.9.0.apk")
        registry.getDownloadUrl("kiosk-1.10.2.apk")
        assertArrayEquals(newer.bytes, apk.readBytes())
        // Each download overwrites the same file, and a name the registry lacks gives null and
        // leaves the last file in place.
        assertNull(registry.getDownloadUrl("kiosk-2.0.0.apk"))
        assertArrayEquals(newer.bytes, apk.readBytes())

        val started = CompletableDeferred<Unit>()
        var returned = false
        // Signals once the request has started, then suspends until cancelled.
        val hanging = downloader(MockEngine { started.complete(Unit); awaitCancellation() })
        withTimeout(10_000) {
            val job = launch { hanging.getFileName(); returned = true }
            started.await()
            job.cancel()
            job.join()
        }
        // Cancellation ends getFileName with an exception rather than a null result, so the
        // assignment after it never runs.
        assertFalse(returned)
    }
}
