@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.pm.PackageManager
import java.io.FileNotFoundException
import java.nio.file.Files
import java.util.Locale
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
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
    private val xml = """<?xml version="1.0" encoding="utf-8"?>
        <resources>
            <string name="free">Free</string>
            <string-array name="days"><item>Mon</item><item>Tue</item></string-array>
            <plurals name="minutes"><item quantity="one">%d minute</item><item quantity="other">%d minutes</item></plurals>
        </resources>"""
    private val value = TextValue("dist", "en_US", "en-US")
    private val source = TextSource(Files.createTempDirectory("phrase").toFile(), null, XmlPhraseDataParser())

    @After
    fun tearDown() {
        AppState.reset()
        PhraseSdk.instance = null
        CacheSettings.readTimeoutMillis = -1L
    }

    private fun parse(text: String) = XmlPhraseDataParser().parse(text.byteInputStream())

    private fun readCache(value: TextValue) = runBlocking {
        coroutineScope(ScopedBlock(TranslationCacheCoroutine(source, value, null), null, 0))
    }

    private fun update(client: PhraseClient, locale: Locale?) = runBlocking {
        withTimeout(10_000) { PhraseClient.update(client, locale, null, if (locale == null) 1 else 0).job.join() }
    }

    @Test
    fun readsCachedTranslationsDirectlyAndUnderTimeout() {
        source.cacheFile(value).apply { parentFile!!.mkdirs() }.writeText(xml)
        for (timeout in listOf(-1L, 5_000L)) {
            CacheSettings.readTimeoutMillis = timeout
            source.cachedTranslations = null
            readCache(value)
            assertEquals(CachedTranslations("en-US", parse(xml)), source.cachedTranslations)
        }
    }

    @Test
    fun failedCacheReadsRethrowAndKeepTheOldValue() {
        val old = CachedTranslations("de-DE", null)
        source.cachedTranslations = old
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
        assertThrows(XmlPullParserException::class.java) { parse("<resources><string name=\"a\">A</resources>") }
    }

    @Test
    fun updateReadsTheCacheThenLoadsFromTheServerWhichWritesIt() {
        runBlocking { withTimeout(5_000) { PhraseSdk.initJob?.job?.join() } }
        val client = PhraseSdk.client()!!
        val app = RuntimeEnvironment.getApplication()
        val server = PhraseDistributionServer(app.packageManager
            .getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.getString("phrase.url")!!)
        try {
            val locale = Locale.getDefault()
            val current = TextValue(client.distribution, locale.toString(), locale.toLanguageTag())
            server.publish(client.distribution, current.localeCode, xml)
            update(client, null)
            assertEquals(client.distribution to parse(xml), client.source.latest)
            assertEquals(xml, client.source.cacheFile(current).readText())

            val fresh = xml.replace("Free", "Busy")
            server.publish(client.distribution, current.localeCode, fresh)
            update(client, null)
            assertEquals(CachedTranslations(current.localeCode, parse(xml)), client.source.cachedTranslations)
            assertEquals(client.distribution to parse(fresh), client.source.latest)
            assertEquals(fresh, client.source.cacheFile(current).readText())

            update(client, Locale.FRENCH)
            assertEquals(client.distribution to parse(fresh), client.source.latest)
        } finally {
            server.stop()
        }
    }
}
