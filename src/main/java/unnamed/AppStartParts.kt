/*
 * Builds the app's dependency container and the translation client. GlobalKoin creates each
 * declared type once and caches it, KoinModuleSetup declares the factories, and the lazy
 * initializers and actions read from the shared container. PhraseSdk keeps the client and its init
 * job and wraps contexts so string lookups prefer loaded translations, while PhraseClient.update
 * refreshes them on an IO scope.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.Resources
import android.icu.text.PluralRules
import android.util.Log
import com.ixmevel.android.sdk.Severity
import com.ixmevel.android.sdk.repo.PhraseData
import com.norvanix.app.env.config.Environment
import com.norvanix.kiosk.app.KioskApp
import io.sentry.f1
import io.sentry.SentryOptions
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class GlobalKoin {
    /**
     * A factory runs only on its type's first get; later gets return the cached instance.
     */
    private val definitions = HashMap<Class<*>, () -> Any?>()
    private val instances = HashMap<Class<*>, Any?>()

    @Synchronized fun declare(type: Class<*>, definition: () -> Any?) {
        definitions[type] = definition
    }

    /**
     * Both methods lock this container and factories run inside get, so a factory can get its own
     * dependencies on the same thread. A factory returning null runs again next time, since a
     * cached null reads as absent; an undeclared type throws IllegalStateException.
     */
    @Synchronized fun <T> get(type: Class<T>): T = type.cast(instances[type] ?: (definitions[type]
        ?: throw IllegalStateException("No definition found for ${type.name}")).invoke().also { instances[type] = it })

    fun init() {}

    companion object {
        @JvmField val LOCK = Any()
        /**
         * Null until set, so AppLazyInitializer throws before then.
         */
        @JvmField @Volatile var koin: GlobalKoin? = null
    }
}

class KoinBuilder {
    @JvmField val koin = GlobalKoin()
}

class KoinModuleSetup(val context: Context, val kind: Byte) {
    fun applyTo(builder: KoinBuilder) {
        val koin = builder.koin
        // Defers the lookup until invoke, so each LED controller is built only when first asked
        // for.
        fun lazyGet(type: Class<*>) = object : LazyValue {
            override fun invoke(p: Any?) = koin.get(type)
        }
        // Declaration order doesn't matter, as factories look up at get time: the first AppConfig
        // get builds and caches the EnvironmentProvider.
        koin.declare(EnvironmentProvider::class.java) { EnvironmentProvider(context) }
        koin.declare(AppConfig::class.java) { AppConfig(context, koin.get(EnvironmentProvider::class.java)) }
        koin.declare(PhraseConfig::class.java) { PhraseConfig(context) }
        koin.declare(DeviceOwnerManager::class.java) { DeviceOwnerManager(context) }
        koin.declare(Config::class.java) { Config(Dispatchers.IO) }
        koin.declare(HttpClient::class.java) { CompositeScope(null as String?).currentScope as HttpClient }
        koin.declare(RockchipLedController::class.java) { RockchipLedController() }
        koin.declare(IiyamaLedController::class.java) { IiyamaLedController() }
        koin.declare(LedHttpController::class.java) { LedHttpController(koin.get(Config::class.java), koin.get(HttpClient::class.java), ErrorLogger) }
        koin.declare(LedController::class.java) { LedController() }
        koin.declare(LedSocketController::class.java) { LedSocketController(koin.get(Config::class.java), ErrorLogger) }
        koin.declare(LedDeviceController::class.java) {
            LedDeviceController(lazyGet(RockchipLedController::class.java), lazyGet(IiyamaLedController::class.java),
                lazyGet(LedHttpController::class.java), lazyGet(LedController::class.java), lazyGet(LedSocketController::class.java), ErrorLogger)
        }
        koin.declare(DeviceViewModel::class.java) { DeviceViewModel(TapSignal()) }
        koin.declare(ApkDownloader::class.java) {
            val scope = object : Scope {
                // The supervisor job keeps one failed child from cancelling the others.
                override val coroutineContext = SupervisorJob() + Dispatchers.IO
                override val target = MotionOps()
            }
            ApkDownloader(koin.get(HttpClient::class.java), koin.get(DeviceOwnerManager::class.java), koin.get(Config::class.java), NetworkState(), scope, context)
        }
    }
}

class AppLazyInitializer(val app: KioskApp, val kind: Byte) : () -> Any? {
    /**
     * Kind 0 yields AppConfig, 1 PhraseConfig, any other the EnvironmentProvider.
     */
    override fun invoke() = GlobalKoin.koin!!.get(
        when (kind.toInt()) {
            0 -> AppConfig::class.java
            1 -> PhraseConfig::class.java
            else -> EnvironmentProvider::class.java
        }
    )
}

class AppConfig(@JvmField val context: Context, @JvmField val environmentProvider: EnvironmentProvider)

class PhraseConfig(@JvmField val context: Context)

// The app's settings: the manifest's meta-data.
object Settings {
    /**
     * Null when the manifest has no meta-data or no such key; the lookup repeats on every call.
     */
    @JvmStatic fun get(context: Context, name: String): String? = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString(name)
}

class EnvironmentProvider(val context: Context) {
    /**
     * Throws NullPointerException when the key is missing and IllegalArgumentException unless the
     * value is exactly an Environment constant name.
     */
    fun get() = Environment.valueOf(Settings.get(context, "kiosk.environment")!!)
}

class ResolveAction(val provider: EnvironmentProvider, completion: Any?, kind: Byte) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, continuation: Any?) = provider.get()
}

class ConfigAction(val value: Any?, val kind: Byte) : Consumer<Any?> {
    override fun accept(target: Any?) {
        // Kind 2 names the Sentry environment after the constant; other kinds set the
        // AtomicBoolean once the f1 target reports sessionStarted.
        if (kind.toInt() == 2) (target as SentryOptions).setEnvironment((value as Environment).name)
        else if ((target as f1).sessionStarted) (value as AtomicBoolean).set(true)
    }
}

object PhraseSdk {
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @JvmField @Volatile var instance: PhraseClient? = null
    @JvmField @Volatile var initJob: Job? = null

    // Waits for an init that is still running, so that a read right after the launch finds its client.
    @JvmStatic fun client(): PhraseClient? {
        // Blocks the calling thread until initJob completes; without a job, the instance, possibly
        // null, returns at once.
        initJob?.let { runBlocking { it.join() } }
        return instance
    }

    // Strings, string arrays and plurals come by entry name from the client's loaded translations (else the cached
    // ones), and from the app's own resources otherwise.
    @JvmStatic fun wrapContext(context: Context): Context = object : ContextWrapper(context) {
        private val own = context.resources
        private val translated = object : Resources(own.assets, own.displayMetrics, own.configuration) {
            // Read on each lookup, so new translations show without rewrapping; the latest load
            // wins over the cache, and null means neither exists.
            private val data get() = instance?.source?.run { latest?.second ?: cachedTranslations?.translations } as PhraseData?

            override fun getText(id: Int): CharSequence = data?.strings?.get(getResourceEntryName(id)) ?: own.getText(id)

            override fun getStringArray(id: Int): Array<String> = data?.arrays?.get(getResourceEntryName(id))?.toTypedArray() ?: own.getStringArray(id)

            // The default locale picks the plural category: in English, 1 selects one and 5
            // selects other; a missing entry or category falls back to the app's text.
            override fun getQuantityText(id: Int, quantity: Int): CharSequence = data?.plurals?.get(getResourceEntryName(id))
                ?.get(PluralRules.forLocale(java.util.Locale.getDefault()).select(quantity.toDouble())) ?: own.getQuantityText(id, quantity)
        }

        // Everything reading resources through this context goes through the translating wrapper.
        override fun getResources(): Resources = translated
    }
}

class PhraseClient(val context: Context, val distribution: String) {
    /**
     * Caches under cacheDir/phrase and loads from the phrase.url meta-data, which may be null.
     */
    val source = TextSource(java.io.File(context.cacheDir, "phrase"), Settings.get(context, "phrase.url"), XmlPhraseDataParser())

    companion object {
        // Reads the cached translations of the locale (the current one by default), then loads fresh ones from the server.
        @JvmStatic fun update(client: PhraseClient, locale: java.util.Locale?, callback: ((Boolean) -> Unit)?, defaults: Int): Job {
            // Bit 1 of defaults picks the default locale and ignores locale, which is otherwise
            // required; with defaults 0 and Locale.GERMANY, the value holds de_DE and de-DE.
            val current = if (defaults and 1 != 0) java.util.Locale.getDefault() else locale!!
            val value = TextValue(client.distribution, current.toString(), current.toLanguageTag())
            return PhraseSdk.scope.launch {
                // A failed cache read is swallowed so the server load still runs.
                runCatching { ScopedBlock(TranslationCacheCoroutine(client.source, value, null), null, 0).invoke(this) }
                val loaded = runCatching { MultiStageContinuation(6, coroutineContext, source = client.source, extra = value).invoke(null) }
                loaded.exceptionOrNull()?.let { Logger.logError("Loading translations failed", it) }
                // Runs on the IO scope, getting true only when loading succeeded.
                callback?.invoke(loaded.isSuccess)
            }
        }
    }
}

class PhraseInitAction(val context: Context, val distribution: String, completion: Any?) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        // Publishes the client that PhraseSdk.client returns and the wrapped resources read.
        PhraseSdk.instance = PhraseClient(context, distribution)
        return Unit
    }
}

object PhraseLog {
    @JvmField @Volatile var minSeverity = Severity.Warning

    @JvmStatic fun log(severity: Severity, message: String, error: Throwable?) {
        // Compares by ordinal: with minSeverity Error, warnings are dropped.
        if (severity < minSeverity) return
        if (severity == Severity.Error) Log.e("Phrase", message, error) else Log.w("Phrase", message, error)
    }

    @JvmStatic fun error(message: String, error: Throwable?) = log(Severity.Error, message, error)
}
