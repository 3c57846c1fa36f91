package com.norvanix.kiosk.app;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The README's start: the host builds the app and its screen, and the run prints what the screen holds. */
@RunWith(RobolectricTestRunner.class)
public class KioskStart {
    @Test
    public void start() {
        KioskActivity activity = Robolectric.buildActivity(KioskActivity.class).setup().get();
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        System.out.println("application:  " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("activity:     " + activity.getClass().getName() + " " + activity.lifecycle.state);
        System.out.println("content view: " + content.getClass().getName());
        System.out.println("web view url: " + Shadows.shadowOf((android.webkit.WebView) content).getLastLoadedUrl());
        System.out.println("lock mode:    " + activityManager.getLockTaskModeState());
        io.sentry.f1 hub = io.sentry.i4.b();
        System.out.println("reported:     environment " + hub.p().getEnvironment() + ", session " + hub.sessionStarted
                + ", captured " + hub.captured.size());
    }
}
