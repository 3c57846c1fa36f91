/*
 * Tests the startup rules in KioskApp.onCreate by rerunning it on the same application. The start
 * helper writes the environment into the package metadata, resets AppState, seeds the static
 * PhraseSdk client and init job, sets PhraseLog.minSeverity to Warning, clears the log and then
 * calls onCreate. phraseLog and updateRan read the resulting lines under the Phrase tag. The cases
 * cover the environment and distribution chosen per setting, a refused second start, and starts
 * that find a client already present or an init still running.
 */
package com.norvanix.kiosk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.ixmevel.android.sdk.Severity;

import io.sentry.f1;
import io.sentry.i4;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.error.KoinApplicationAlreadyStartedException;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import unnamed.AppState;
import unnamed.ApkDownloader;
import unnamed.DeviceOwnerManager;
import unnamed.GlobalKoin;
import unnamed.LedDeviceController;
import unnamed.PhraseClient;
import unnamed.PhraseLog;
import unnamed.PhraseSdk;

@RunWith(RobolectricTestRunner.class)
public class KioskStartRulesTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    /** Runs the app's start again as a fresh process would, with the given environment setting. */
    private static KioskApp start(String environment, PhraseClient client, Job initJob) {
        KioskApp app = (KioskApp) RuntimeEnvironment.getApplication();
        // The environment reaches onCreate through application metadata under kiosk.environment.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("kiosk.environment", environment);
        AppState.reset();
        PhraseSdk.instance = client;
        PhraseSdk.initJob = initJob;
        // Set to Warning before each start so the start's own warnings are logged; a start then
        // raises it to Error, as the first test checks.
        PhraseLog.minSeverity = Severity.Warning;
        ShadowLog.reset();
        app.onCreate();
        return app;
    }

    /** The start's own lines; the translation update that a client runs logs later under the same tag. */
    private static List<String> phraseLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Phrase")) {
            if (item.msg.startsWith("Phrase ")) {
                // Error lines are marked E and lines of every other level W.
                lines.add((item.type == Log.ERROR ? "E " : "W ") + item.msg);
            }
        }
        return lines;
    }

    private static boolean updateRan() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, for about five seconds in all, since the update logs
        // later; returns false if the line never appears.
        for (int i = 0; i < 500; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Phrase")) {
                if (item.msg.startsWith("Reading cached Translations for: ")) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void startsForProductionAndStage() throws Exception {
        String[][] cases = {{"PRODUCTION", "YOUR_PHRASE_PRODUCTION_ID"}, {"STAGE", "YOUR_PHRASE_STAGING_ID"}};
        for (String[] c : cases) {
            // No client and no job, so each pass initializes from scratch and none of the start's
            // Phrase lines appear.
            start(c[0], null, null);
            f1 hub = i4.getCurrentScopes();
            assertEquals(c[0], hub.getOptions().getEnvironment());
            assertTrue(hub.sessionStarted);
            assertEquals(List.of(), phraseLog());
            assertEquals(Severity.Error, PhraseLog.minSeverity);
            assertEquals(c[1], PhraseSdk.instance.getDistribution());
        }
        KioskActivity activity = Robolectric.buildActivity(KioskActivity.class).create().get();
        assertTrue(activity.ledController.getValue() instanceof LedDeviceController);
        assertTrue(activity.apkDownloader.getValue() instanceof ApkDownloader);
        assertTrue(activity.getDeviceOwnerLazy().getValue() instanceof DeviceOwnerManager);
    }

    @Test
    public void secondStartIsRefusedAndPhraseInitIsNotRepeated() throws Exception {
        KioskApp app = start("SANDBOX", null, null);
        GlobalKoin koin = GlobalKoin.koin;
        // A second onCreate on the same app is refused by Koin, and GlobalKoin.koin still holds
        // the first container.
        assertThrows(KoinApplicationAlreadyStartedException.class, app::onCreate);
        assertSame(koin, GlobalKoin.koin);

        // With a client, a start warns, runs no init and updates the client.
        PhraseClient client = PhraseSdk.instance;
        start("SANDBOX", client, null);
        assertEquals(List.of("W Phrase has been already initialized"), phraseLog());
        assertTrue(updateRan());
        assertSame(client, PhraseSdk.instance);
        assertNull(PhraseSdk.initJob);

        // While an init is active, a start warns and launches none; the warnings were logged before the
        // minimum severity became Error.
        CompletableJob running = JobKt.Job(null);
        // The start waits for the running init, which ends here without a client once the start has passed its checks.
        PhraseLog.minSeverity = Severity.Warning;
        new Thread(() -> {
            while (PhraseLog.minSeverity != Severity.Error) {
                Thread.onSpinWait();
            }
            running.complete();
        }).start();
        start("SANDBOX", null, running);
        // The warning comes first, and the error follows once the waited init ends with no client.
        assertEquals(List.of("W Phrase is already initializing", "E Phrase has not been initialized"), phraseLog());
        assertSame(running, PhraseSdk.initJob);
        assertNull(PhraseSdk.instance);
    }
}
