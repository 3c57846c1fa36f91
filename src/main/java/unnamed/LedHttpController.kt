/*
 * Maps LED events to colors, applies them, and caches an LED type list fetched over HTTP.
 * parseColor turns a hex string into the color that applyColor receives. Exceptions from onEvent
 * are logged rather than rethrown. loadLedTypes fetches the list under the mutex and serves the
 * cached copy after that.
 */
package unnamed

import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LedHttpController(
    config: Config,
    val httpClient: HttpClient,
    logger: ErrorLogger
) : Repository {
    val scope = CoroutineScope(SupervisorJob() + config.dispatcher + ControllerExceptionHandler(this))

    val mutex = Mutex()

    var ledTypes: List<LedType> = emptyList()

    companion object {
        // Reads the six hex digits after an optional leading #, two per channel, so #FF8000 gives
        // 255, 128, 0; shorter input throws from substring.
        fun parseColor(color: String): LedColor {
            val hex = color.removePrefix("#")
            val red = hex.substring(0, 2).toInt(16)
            val green = hex.substring(2, 4).toInt(16)
            val blue = hex.substring(4, 6).toInt(16)
            return LedColor(red, green, blue)
        }
    }

    override suspend fun onEvent(event: LedEvent) {
        try {
            scope.ensureActive()
            when (event) {
                is LedOn -> applyColor(parseColor(event.color))
                is LedOff -> {
                    val color = parseColor("#FFFFFF")
                    // Runs on the controller's own scope, so onEvent returns before this color is
                    // applied, and a failure here never reaches the catch below.
                    scope.launch { applyColor(color) }
                }
                LedDark -> applyColor(parseColor("#000000"))
                LedIdle -> {}
            }
        } catch (e: Exception) {
            // Rethrows if the caller was cancelled, so cancellation is not logged as an error.
            coroutineContext.ensureActive()
            ErrorLogger.log(e)
        }
    }

    suspend fun loadLedTypes(): List<LedType> =
        mutex.withLock {
            // An empty response leaves the cache empty, so the next call fetches again.
            if (ledTypes.isEmpty()) {
                ledTypes = httpClient.get("http://localhost:8080/v1/led").body<LedTypesResponse>().types
            }

            ledTypes
        }

    suspend fun applyColor(color: LedColor) {
        coroutineScope { applyColorTo(color) }
    }
}
