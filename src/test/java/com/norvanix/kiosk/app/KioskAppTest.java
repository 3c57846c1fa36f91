package com.norvanix.kiosk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.AppState;
import unnamed.GlobalKoin;
import unnamed.KioskWebView;

@RunWith(RobolectricTestRunner.class)
public class KioskAppTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    @Test
    public void startsAndLoadsTheKioskPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KioskApp);
        KioskActivity activity = Robolectric.buildActivity(KioskActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        KioskWebView webView = (KioskWebView) content.getChildAt(0);
        assertEquals("http://localhost:3000/kiosk?platform=android", Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
