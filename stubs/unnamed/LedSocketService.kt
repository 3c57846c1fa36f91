// Stands in for the Philips panel's LED socket service (127.0.0.1:5000): keeps every frame it is sent, one per connection.
package unnamed

import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

class LedSocketService : AutoCloseable {
    val frames = LinkedBlockingQueue<ByteArray>()
    val server = ServerSocket(5000, 50, InetAddress.getByName("127.0.0.1"))

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                runCatching { server.accept().use { frames.put(it.getInputStream().readBytes()) } }
            }
        }
    }

    override fun close() = server.close()
}
