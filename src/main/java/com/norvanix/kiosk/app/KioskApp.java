/*
 * Starts the application's services in a fixed order on the main thread. onCreate marks the start
 * of app-start metrics, runs the framework onCreate, and publishes a global Koin container under a
 * lock. It then resolves the environment by blocking on a coroutine and initializes Sentry with it
 * under the SDK's static lock. Next it picks a Phrase distribution by whether the environment is
 * PRODUCTION, launches Phrase setup if none is running, and asks the resulting client to update.
 * Three lazily built values supply the config, Phrase settings and environment source, and any
 * throwable escapes unchanged through rethrow.
 */
package com.norvanix.kiosk.app;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.os.Trace;

import com.norvanix.app.env.config.Environment;
import com.ixmevel.android.sdk.Severity;

import io.sentry.SentryLevel;
import io.sentry.android.core.ContextUtils;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.d;
import io.sentry.android.core.performance.AppStartMetrics;
import io.sentry.android.core.performance.TimeSpan;
import io.sentry.android.core.v;
import io.sentry.f1;
import io.sentry.i4;
import io.sentry.util.AutoClosableReentrantLock;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import org.koin.core.error.KoinApplicationAlreadyStartedException;

import unnamed.AppConfig;
import unnamed.AppLazyInitializer;
import unnamed.ConfigAction;
import unnamed.EnvironmentProvider;
import unnamed.GlobalKoin;
import unnamed.KoinBuilder;
import unnamed.KoinModuleSetup;
import unnamed.PhraseClient;
import unnamed.PhraseConfig;
import unnamed.PhraseInitAction;
import unnamed.PhraseLog;
import unnamed.PhraseSdk;
import unnamed.ResolveAction;

public final class KioskApp extends Application {
    public static final int NO_FLAGS = 0;
    /**
     * Config, Phrase settings and environment source are each built on first getValue by the
     * initializer with its own selector value, once even under concurrent reads.
     */
    public final Lazy appConfig;
    public final Lazy phraseConfig;
    public final Lazy environmentProvider;

    public KioskApp() {
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        appConfig = LazyKt.lazy(mode, new AppLazyInitializer(this, (byte) 0));
        phraseConfig = LazyKt.lazy(mode, new AppLazyInitializer(this, (byte) 1));
        environmentProvider = LazyKt.lazy(mode, new AppLazyInitializer(this, (byte) 2));
    }

    @Override
    public final void attachBaseContext(Context context) {
        // Phrase wraps the base context before the framework keeps it; a null context is passed
        // through unwrapped.
        super.attachBaseContext(context != null ? PhraseSdk.wrapContext(context) : null);
    }

    @Override
    public final void onCreate() {
        // Every throwable from the steps below, checked or not, leaves through rethrow unchanged.
        try {
            // Record the application start for Sentry's app start metrics.
            AppStartMetrics metricsInstance = AppStartMetrics.instance;
            long uptimeMillis = SystemClock.uptimeMillis();
            AppStartMetrics metrics = AppStartMetrics.getInstance();
            TimeSpan startSpan = metrics.applicationOnCreate;
            // A zero start means no start is recorded yet, so an earlier start is kept and the
            // lifecycle callbacks are registered only when this call sets the start.
            if (startSpan.startUptimeMs == 0L) {
                startSpan.setStartedAt(uptimeMillis);
                metrics.registerLifecycleCallbacks(this);
            }
            // The framework onCreate runs after the start mark, so its time counts in the span.
            super.onCreate();
            KoinModuleSetup moduleSetup = new KoinModuleSetup(this, (byte) 28);
            // The check and the publishing of the global container happen under one lock, so a
            // second start in the process throws instead of replacing it; the container is
            // published before modules are applied and it is initialized.
            synchronized (GlobalKoin.LOCK) {
                KoinBuilder builder = new KoinBuilder();
                if (GlobalKoin.koin != null) {
                    throw new KoinApplicationAlreadyStartedException("A Koin Application has already been started");
                }
                GlobalKoin.koin = builder.koin;
                moduleSetup.applyTo(builder);
                builder.koin.init();
            }
            // The environment comes from the config's provider, resolved by blocking this thread
            // until the coroutine returns.
            AppConfig config = (AppConfig) appConfig.getValue();
            EnvironmentProvider provider = config.environmentProvider;
            ResolveAction resolveAction = new ResolveAction(provider, null, (byte) 5);
            Environment environment = (Environment) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, resolveAction);
            Context sentryContext = config.context;
            // The resolved environment is handed to the options callback used by Sentry's setup.
            ConfigAction configureOptions = new ConfigAction(environment, (byte) 2);
            AutoClosableReentrantLock staticLock = SentryAndroid.staticLock;
            v logger = new v((byte) 3);
            // The trace section is ended in the finally block, so it closes on both success and
            // failure.
            Trace.beginSection("SentryAndroid.init");
            int defaultFlag;
            try {
                if (false) {
                    throw (IllegalAccessException) null;
                }
                if (false) {
                    throw (InstantiationException) null;
                }
                if (false) {
                    throw (NoSuchMethodException) null;
                }
                if (false) {
                    throw (InvocationTargetException) null;
                }
                AutoClosableReentrantLock initLock = SentryAndroid.staticLock;
                // The static lock is released on both paths: on failure its close error is added
                // as suppressed to the original, which is rethrown; on success it is closed after
                // the session steps.
                initLock.acquire();
                try {
                    i4.init(new v((byte) 6), new d(logger, sentryContext, configureOptions));
                    f1 hub = i4.getCurrentScopes();
                    // Session start and the replay foreground notice happen only when the process
                    // has foreground importance.
                    boolean readyForSession = ContextUtils.isForegroundImportance();
                    // defaultFlag is zero and later serves as the non-production value.
                    defaultFlag = 0;
                    if (readyForSession) {
                        // A session is considered only when auto session tracking is enabled in
                        // the options.
                        if (hub.getOptions().isEnableAutoSessionTracking()) {
                            AtomicBoolean sessionStarted = new AtomicBoolean(false);
                            // hub.startSession() runs only when the callback left the flag false.
                            hub.configureScope(new ConfigAction(sessionStarted, (byte) 10));
                            if (!sessionStarted.get()) {
                                hub.startSession();
                            }
                        }
                        hub.getOptions().getReplayController().onAppForegrounded(true);
                    }
                } catch (Throwable e) {
                    try {
                        initLock.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                    throw e;
                }
                initLock.close();
            } catch (IllegalAccessException e) {
                // Each reflective failure is logged at FATAL through the same logger and rethrown
                // wrapped in a RuntimeException with the same message.
                logger.log(SentryLevel.FATAL, "Fatal error during SentryAndroid.init(...)", e);
                throw new RuntimeException("Failed to initialize Sentry's SDK", e);
            } catch (InstantiationException e) {
                logger.log(SentryLevel.FATAL, "Fatal error during SentryAndroid.init(...)", e);
                throw new RuntimeException("Failed to initialize Sentry's SDK", e);
            } catch (NoSuchMethodException e) {
                logger.log(SentryLevel.FATAL, "Fatal error during SentryAndroid.init(...)", e);
                throw new RuntimeException("Failed to initialize Sentry's SDK", e);
            } catch (InvocationTargetException e) {
                logger.log(SentryLevel.FATAL, "Fatal error during SentryAndroid.init(...)", e);
                throw new RuntimeException("Failed to initialize Sentry's SDK", e);
            } finally {
                Trace.endSection();
            }
            PhraseConfig phrase = (PhraseConfig) this.phraseConfig.getValue();
            // The environment is resolved again, this time from the lazily built environment
            // source rather than the config's provider.
            EnvironmentProvider environmentSource = (EnvironmentProvider) environmentProvider.getValue();
            // production is 1 when that environment is PRODUCTION and otherwise takes defaultFlag,
            // 0; for example, STAGE gives 0 and the staging distribution.
            int production = (Environment) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new ResolveAction(environmentSource, null, (byte) 5)) == Environment.PRODUCTION ? 1 : defaultFlag;
            // Pick the Phrase distribution for the current environment.
            String distribution;
            if (production != 0) {
                distribution = "YOUR_PHRASE_PRODUCTION_ID";
            } else {
                distribution = "YOUR_PHRASE_STAGING_ID";
            }
            // An empty distribution only logs an error, and an existing instance or an active init
            // job only logs a warning, so a new setup launches only when there is no instance and
            // no active job.
            if (distribution.length() == 0) {
                PhraseLog.error("Distribution and environment cannot be empty", null);
            } else if (PhraseSdk.instance != null) {
                PhraseLog.log(Severity.Warning, "Phrase has been already initialized", null);
            } else {
                Job initJob = PhraseSdk.initJob;
                if (initJob != null && initJob.isActive()) {
                    PhraseLog.log(Severity.Warning, "Phrase is already initializing", null);
                } else {
                    // PhraseSdk.client() below waits for this launch, so the update runs with its client.
                    PhraseSdk.initJob = BuildersKt.launch(PhraseSdk.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PhraseInitAction(phrase.context, distribution, null));
                }
            }
            // The threshold is raised after the setup checks, so it applies only to Phrase logging
            // from here on.
            PhraseLog.minSeverity = Severity.Error;
            PhraseClient client = PhraseSdk.client();
            kotlin.Unit result;
            // A null client skips the update and leaves result null, which is then logged as an
            // error.
            if (client != null) {
                PhraseClient.update(client, null, null, 1);
                result = kotlin.Unit.INSTANCE;
            } else {
                result = null;
            }
            if (result == null) {
                PhraseLog.error("Phrase has not been initialized", null);
            }
            // Record the end of onCreate for Sentry's app start metrics.
            long endUptimeMillis = SystemClock.uptimeMillis();
            // This end mark is skipped when any earlier step throws, leaving the span open.
            TimeSpan onCreateSpan = AppStartMetrics.getInstance().applicationOnCreate;
            // The end is recorded only when the span check passes, named after this class, e.g.
            // com.norvanix.kiosk.app.KioskApp.onCreate.
            if (onCreateSpan.isRunning()) {
                onCreateSpan.description = KioskApp.class.getName().concat(".onCreate");
                onCreateSpan.stopUptimeMs = endUptimeMillis;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T is erased, so any throwable, checked ones included, is thrown as is
     * without being declared; the RuntimeException return type only lets callers write throw
     * rethrow(...), and the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
