/*
 * Starts the app and KioskActivity once under Robolectric and prints what the running screen holds
 * instead of asserting it. The output covers the application and activity classes with the
 * lifecycle state, the content view's class and last loaded URL, and the lock-task mode. It also
 * lists the LED events recorded by RockchipLedController and the environment and session fields
 * read through i4.getCurrentScopes. A console message is handed directly to the web view's
 * WebChromeClient, and the main looper is idled before printing so that work posted from that call
 * has run.
 */
package com.norvanix.kiosk.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import unnamed.AppState;
import unnamed.GlobalKoin;
import unnamed.KioskWebView;
import unnamed.LedEvent;
import unnamed.LedOn;
import unnamed.RockchipLedController;

/** The README's start: the host builds the app and its screen, and the run prints what the screen holds. */
@RunWith(RobolectricTestRunner.class)
public class KioskStart {
    @After
    public void tearDown() {
        // Clears the static AppState after the run so it does not carry into other tests.
        AppState.reset();
    }

    @Test
    public void start() {
        // A Rockchip panel: its LED bar takes the room status that the kiosk page reports.
        ShadowBuild.setManufacturer("rockchip");
        KioskActivity activity = Robolectric.buildActivity(KioskActivity.class).setup().get();
        KioskWebView webView = (KioskWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("LED_STATUS: AVAILABLE", "", 0, ConsoleMessage.MessageLevel.LOG));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        System.out.println("application:  " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("activity:     " + activity.getClass().getName() + " " + activity.lifecycle.state);
        System.out.println("content view: " + webView.getClass().getName());
        System.out.println("web view url: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("lock mode:    " + activityManager.getLockTaskModeState());
        StringBuilder sent = new StringBuilder();
        for (LedEvent event : GlobalKoin.koin.get(RockchipLedController.class).getSent()) {
            // LedOn events print their color and any other event its simple class name, each
            // followed by a space.
            sent.append(event instanceof LedOn ? ((LedOn) event).getColor() : event.getClass().getSimpleName()).append(' ');
        }
        System.out.println("LED sent:     " + sent);
        io.sentry.f1 hub = io.sentry.i4.getCurrentScopes();
        System.out.println("reported:     environment " + hub.getOptions().getEnvironment() + ", session " + hub.sessionStarted
                + ", captured " + hub.captured);
    }
}
