/*
 * Loads translated phrase data for a locale from a server and keeps a copy on disk. TextSource
 * downloads the locale's XML into memory, parses it first and then writes it to the cache path;
 * readCache parses that file later. Both run on the IO dispatcher and can be interrupted.
 * XmlPhraseDataParser reads resource-style XML into three maps: plain strings, string arrays and
 * plurals keyed by quantity.
 */
package unnamed

import android.util.Xml
import com.ixmevel.android.sdk.repo.PhraseData
import java.io.File
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import org.xmlpull.v1.XmlPullParser

class TextSource(private val cacheDir: File, private val baseUrl: String?, private val parser: PhraseDataParser) {
    var cachedTranslations: CachedTranslations? = null
    var latest: Pair<String, Any?>? = null

    /**
     * For name app and localeCode de, the path is app/de.xml under cacheDir.
     */
    fun cacheFile(value: TextValue) = File(File(cacheDir, value.name), value.localeCode + ".xml")

    // Fetches the locale's translations from the distribution server; only parsed ones replace the cache file.
    suspend fun load(value: TextValue): Any? = runInterruptible(Dispatchers.IO) {
        val bytes = URL("$baseUrl/${value.name}/${value.localeCode}.xml").openStream().use { it.readBytes() }
        val data = parser.parse(bytes.inputStream())
        // mkdirs creates the name folder the first time a locale is saved.
        cacheFile(value).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        data
    }

    companion object {
        /**
         * Throws FileNotFoundException when nothing has been cached for this value.
         */
        fun readCache(source: TextSource, value: TextValue, continuation: CoroutineContinuation): Any? = CoroutineHelpers.call(continuation) {
            runInterruptible(Dispatchers.IO) { source.cacheFile(value).inputStream().use { source.parser.parse(it) } }
        }
    }
}

internal class XmlPhraseDataParser : PhraseDataParser {
    override fun parse(input: InputStream): PhraseData {
        val parser = Xml.newPullParser()
        parser.setInput(input, null)
        val strings = HashMap<String, String>()
        val arrays = HashMap<String, List<String>>()
        val plurals = HashMap<String, Map<String, String>>()
        // Only start tags are handled; text, end tags and other events are skipped.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            val name = parser.getAttributeValue(null, "name")
            when (parser.name) {
                "string" -> strings[name] = parser.nextText()
                "string-array" -> arrays[name] = items(parser).map { it.second }
                "plurals" -> plurals[name] = items(parser).associate { it.first!! to it.second }
            }
        }
        return PhraseData(strings, arrays, plurals)
    }

    // Reads the <item> children up to the end tag of the current element, with their quantity attribute.
    private fun items(parser: XmlPullParser): List<Pair<String?, String>> {
        val depth = parser.depth
        val items = ArrayList<Pair<String?, String>>()
        // Stops at the end tag at the starting depth; an item end tag sits deeper, so it does not
        // end the loop. A string-array at depth 2 stops at its own closing tag at depth 2.
        while (parser.next() != XmlPullParser.END_TAG || parser.depth > depth) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "item") {
                items += parser.getAttributeValue(null, "quantity") to parser.nextText()
            }
        }
        return items
    }
}
