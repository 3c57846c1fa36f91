// Stands for the Phrase translation distribution server: serves over HTTP the translation XML it is given, per distribution and locale.
package unnamed

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

class PhraseDistributionServer(url: String) {
    private val base = URI(url)
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress(base.host, base.port), 0).apply {
        createContext(base.path.ifEmpty { "/" }) { exchange ->
            val body = files[exchange.requestURI.path]
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1L)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }

    fun publish(distribution: String, localeCode: String, xml: String) {
        files["${base.path}/$distribution/$localeCode.xml"] = xml.toByteArray()
    }

    fun stop() = server.stop(0)
}
