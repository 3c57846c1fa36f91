/*
 * Robolectric tests for the translation layer: reading cached XML with and without a read timeout,
 * parsing strings, arrays and plurals, refreshing from a local distribution server on each app
 * start, and serving loaded strings through the application's base context. Tests share the
 * singleton app state and the SDK instance, so tearDown resets them and the cache timeout after
 * every test. start republishes the XML, resets app state, calls onCreate as a new process would,
 * and waits up to 10 s for all jobs in the SDK scope.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.io.FileNotFoundException
import java.nio.file.Files
import java.util.Locale
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xmlpull.v1.XmlPullParserException

@RunWith(RobolectricTestRunner::class)
class TranslationTest {
    /**
     * One entry of each kind, string, array and plurals, so a single parse covers all three maps.
     */
    private val xml = """<?xml version="1.0" encoding="utf-8"?>
        <resources>
            <string name="free">Free</string>
            <string-array name="days"><item>Mon</item><item>Tue</item></string-array>
            <plurals name="minutes"><item quantity="one">%d minute</item><item quantity="other">%d minutes</item></plurals>
        </resources>"""
    private val value = TextValue("dist", "en_US", "en-US")
    /**
     * The source caches into a new temporary directory for each test instance, so cache files
     * never leak between tests.
     */
    private val source = TextSource(Files.createTempDirectory("phrase").toFile(), null, XmlPhraseDataParser())

    @After
    fun tearDown() {
        // Resets the shared singletons so the next test starts cold; -1 is the timeout the tests
        // use for a direct, untimed read.
        AppState.reset()
        PhraseSdk.instance = null
        CacheSettings.readTimeoutMillis = -1L
    }

    private fun parse(text: String) = XmlPhraseDataParser().parse(text.byteInputStream())

    private fun readCache(value: TextValue) = runBlocking {
        // Runs the cache read in its own coroutineScope, so any failure is rethrown to the caller.
        coroutineScope(ScopedBlock(TranslationCacheCoroutine(source, value, null), null, 0))
    }

    /**
     * The server's URL comes from the "phrase.url" setting; the !! fails the test if that setting
     * is missing.
     */
    private fun server() = PhraseDistributionServer(Settings.get(RuntimeEnvironment.getApplication(), "phrase.url")!!)

    // Starts the app again as a new process would, with the server serving the XML, and waits for the start's update.
    private fun start(server: PhraseDistributionServer, xml: String): PhraseClient? = runBlocking {
        server.publish("YOUR_PHRASE_STAGING_ID", Locale.getDefault().toLanguageTag(), xml)
        AppState.reset()
        RuntimeEnvironment.getApplication().onCreate()
        // Waiting on every child of the SDK scope makes sure the update started by onCreate has
        // finished before the instance is read.
        withTimeout(10_000) { PhraseSdk.scope.coroutineContext.job.children.forEach { it.join() } }
        PhraseSdk.instance
    }

    private fun update(client: PhraseClient, locale: Locale?) = runBlocking {
        // The last argument is 1 when no locale is given and 0 otherwise.
        withTimeout(10_000) { PhraseClient.update(client, locale, null, if (locale == null) 1 else 0).join() }
    }

    @Test
    fun readsCachedTranslationsDirectlyAndUnderTimeout() {
        source.cacheFile(value).apply { parentFile!!.mkdirs() }.writeText(xml)
        for (timeout in listOf(-1L, 5_000L)) {
            CacheSettings.readTimeoutMillis = timeout
            // Clearing the cached value before each pass proves that both the untimed read and the
            // 5 s read fill it again from the file.
            source.cachedTranslations = null
            readCache(value)
            assertEquals(CachedTranslations("en-US", parse(xml)), source.cachedTranslations)
        }
    }

    @Test
    fun failedCacheReadsRethrowAndKeepTheOldValue() {
        val old = CachedTranslations("de-DE", null)
        source.cachedTranslations = old
        // Three kinds of failure must leave the old value in place: a missing file, a zero timeout
        // and truncated XML. Each one rethrows its own exception type.
        assertThrows(FileNotFoundException::class.java) { readCache(TextValue("dist", "fr_FR", "fr-FR")) }
        source.cacheFile(value).apply { parentFile!!.mkdirs() }.writeText(xml)
        CacheSettings.readTimeoutMillis = 0L
        assertThrows(TimeoutCancellationException::class.java) { readCache(value) }
        CacheSettings.readTimeoutMillis = -1L
        source.cacheFile(value).writeText("<resources><string name=\"free\">")
        assertThrows(XmlPullParserException::class.java) { readCache(value) }
        assertSame(old, source.cachedTranslations)
    }

    @Test
    fun parsesStringsArraysAndPlurals() {
        val data = parse(xml)
        assertEquals(mapOf("free" to "Free"), data.strings)
        assertEquals(mapOf("days" to listOf("Mon", "Tue")), data.arrays)
        assertEquals(mapOf("minutes" to mapOf("one" to "%d minute", "other" to "%d minutes")), data.plurals)
        // An unclosed string element makes parsing fail rather than returning partial data.
        assertThrows(XmlPullParserException::class.java) { parse("<resources><string name=\"a\">A</resources>") }
    }

    @Test
    fun everyStartUpdatesTheTranslations() {
        val server = server()
        try {
            // Ten restarts in a row must each refresh latest with the published id and data, never
            // a value left over from an earlier start.
            repeat(10) { assertEquals("YOUR_PHRASE_STAGING_ID" to parse(xml), start(server, xml)?.source?.latest) }
        } finally {
            server.stop()
        }
    }

    @Test
    fun baseContextServesTheLoadedTranslationsElseTheAppsOwn() {
        val server = server()
        try {
            start(server, """<resources><string name="ok">Okay</string>
                <string-array name="phoneTypes"><item>Home</item></string-array>
                <plurals name="pinpuk_attempts"><item quantity="one">%d try</item><item quantity="other">%d tries</item></plurals>
            </resources>""")
            val context = RuntimeEnvironment.getApplication().baseContext
            // Keys in the loaded data override the framework strings, arrays and plurals, with the
            // quantity picking one or other. Cancel is not in the data, so the app's own text is
            // served.
            assertEquals("Okay", context.getString(android.R.string.ok))
            assertEquals(listOf("Home"), context.resources.getStringArray(android.R.array.phoneTypes).toList())
            val plurals = listOf(1, 5).map { context.resources.getQuantityString(com.android.internal.R.plurals.pinpuk_attempts, it, it) }
            assertEquals(listOf("1 try", "5 tries"), plurals)
            assertEquals("Cancel", context.getString(android.R.string.cancel))
        } finally {
            server.stop()
        }
    }

    @Test
    fun updateReadsTheCacheThenLoadsFromTheServerWhichWritesIt() {
        val client = PhraseSdk.client()!!
        val server = server()
        try {
            val locale = Locale.getDefault()
            val current = TextValue(client.distribution, locale.toString(), locale.toLanguageTag())
            server.publish(client.distribution, current.localeCode, xml)
            // The first update loads from the server, sets latest, and writes the same XML into
            // the cache file.
            update(client, null)
            assertEquals(client.distribution to parse(xml), client.source.latest)
            assertEquals(xml, client.source.cacheFile(current).readText())

            val fresh = xml.replace("Free", "Busy")
            server.publish(client.distribution, current.localeCode, fresh)
            update(client, null)
            // The second update first reads the old cache into cachedTranslations, then loads the
            // fresh data into latest and rewrites the file.
            assertEquals(CachedTranslations(current.localeCode, parse(xml)), client.source.cachedTranslations)
            assertEquals(client.distribution to parse(fresh), client.source.latest)
            assertEquals(fresh, client.source.cacheFile(current).readText())

            // Nothing is published for French, so latest keeps the fresh data.
            update(client, Locale.FRENCH)
            assertEquals(client.distribution to parse(fresh), client.source.latest)
        } finally {
            server.stop()
        }
    }
}
