// Stands in for the Qbic panel's LED HTTP service (localhost:8080): lists the LED types it is given and keeps the colour put to each.
package unnamed

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class LedHttpService(vararg names: String) : AutoCloseable {
    val colors = names.associateWith { null as String? }.toMutableMap()
    var listed = 0
    val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", 8080), 0)

    init {
        server.createContext("/v1/led") { exchange ->
            val name = exchange.requestURI.path.removePrefix("/v1/led").removePrefix("/")
            val answer = synchronized(this) {
                if (name.isEmpty()) {
                    listed++
                    colors.keys.joinToString(",", "{\"types\":[", "]}") { "{\"name\":\"$it\"}" }
                } else {
                    exchange.requestBody.readBytes().decodeToString().also { colors[name] = it }
                }
            }.toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
