/*
 * Maps LED events to color changes sent to a local socket endpoint. parseColor converts a hex
 * string into three bytes. setColor and clearLeds hold the mutex while their work runs on the
 * configured dispatcher, so calls made through them run one at a time. sendFrame builds a frame
 * with a size header and an XOR checksum, and writes it over a new connection on each call.
 */
package unnamed

import java.net.InetSocketAddress
import java.net.Socket
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class LedSocketController(val config: Config, logger: ErrorLogger) : Repository {

    companion object {
        fun parseColor(color: String): LedColorBytes {
            val hex = color.removePrefix("#")
            // toByte keeps the low eight bits, so channel values above 127 become negative bytes;
            // FF becomes -1.
            val red = hex.substring(0, 2).toInt(16).toByte()
            val green = hex.substring(2, 4).toInt(16).toByte()
            val blue = hex.substring(4, 6).toInt(16).toByte()
            return LedColorBytes(red, green, blue)
        }

        fun sendFrame(payload: ByteArray) {
            // A frame holds three header bytes, the payload and one checksum byte, so a 3-byte
            // payload gives size 7; toByte truncates sizes above 255.
            val size = payload.size + 4
            val frame = ByteArray(size)
            frame[0] = size.toByte()
            frame[1] = 1
            frame[2] = 0
            payload.copyInto(frame, 3)

            // XOR checksum over header and payload, stored in the last byte
            val checksumIndex = payload.size + 3
            var checksum = 0
            // With header 7, 1, 0 and payload 10, 20, 30 the checksum is 6; sign extension from
            // toInt does not change the low byte that is stored.
            for (i in 0 until checksumIndex) {
                checksum = checksum xor frame[i].toInt()
            }
            frame[checksumIndex] = checksum.toByte()

            // use closes the socket after the write; the connect times out after 2000
            // milliseconds, and I/O errors propagate to the caller.
            Socket().use { socket ->
                socket.connect(InetSocketAddress("127.0.0.1", 5000), 2000)
                val outputStream = socket.getOutputStream()
                outputStream.write(frame)
                outputStream.flush()
            }
        }
    }

    val mutex = Mutex()

    val scope = CoroutineScope(SupervisorJob() + config.dispatcher + ControllerExceptionHandler(this))

    override suspend fun onEvent(event: LedEvent) {
        try {
            scope.ensureActive()

            when (event) {
                is LedOn -> setColor(parseColor(event.color), true)
                is LedOff -> {
                    val color = parseColor("#FFFFFF")
                    // Launched on the controller's scope, so onEvent does not wait for it and its
                    // failures skip the catch below.
                    scope.launch {
                        setColor(color, true)
                    }
                }
                LedDark -> clearLeds()
                LedIdle -> {}
            }
        } catch (e: Exception) {
            // Lets cancellation of the caller propagate instead of being logged.
            coroutineContext.ensureActive()
            ErrorLogger.log(e)
        }
    }

    suspend fun setColor(color: LedColorBytes, enabled: Boolean) {
        mutex.withLock { withContext(config.dispatcher) { applyColorSocketTo(color, enabled) } }
    }

    suspend fun clearLeds() {
        mutex.withLock { withContext(config.dispatcher) { clearLedsSocketTo() } }
    }
}
