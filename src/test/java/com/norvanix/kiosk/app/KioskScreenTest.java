package com.norvanix.kiosk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import timber.log.Timber;

import unnamed.AppState;
import unnamed.ActivityResult;
import unnamed.ActivityResultStateSaver;
import unnamed.DeviceOwnerManager;
import unnamed.DeviceViewModel;
import unnamed.GlobalKoin;
import unnamed.KioskWebView;
import unnamed.MessageRequested;
import unnamed.TapSignal;
import unnamed.ViewAttachListener;

@RunWith(RobolectricTestRunner.class)
public class KioskScreenTest {
    private static final ComponentName ADMIN = new ComponentName("com.norvanix.kiosk.app", "com.norvanix.kiosk.app.Admin");
    private final List<String> logs = new ArrayList<>();

    @After
    public void tearDown() {
        AppState.reset();
        Timber.uprootAll();
    }

    private static KioskWebView webView(Activity activity) {
        return (KioskWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int lockState() {
        return RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class).getLockTaskModeState();
    }

    private static DevicePolicyManager dpm() {
        return RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private static void multiTap() {
        ((TapSignal) GlobalKoin.koin.get(DeviceViewModel.class).getTapHandler()).onMultiTap();
    }

    @Test
    public void kioskScreenLocksAndRunsItsBranchesWhileStarted() {
        DevicePolicyManager dpm = dpm();
        shadowOf(dpm).setActiveAdmin(ADMIN);
        ActivityController<KioskActivity> controller = Robolectric.buildActivity(KioskActivity.class).setup();
        KioskActivity activity = controller.get();
        assertEquals("http://localhost:3000/kiosk?platform=android", shadowOf(webView(activity)).getLastLoadedUrl());
        assertSame(GlobalKoin.koin.get(DeviceOwnerManager.class), activity.getRegistryLazy().getValue());
        assertTrue(activity.resultRegistry.keyToCallback.containsKey("activity_rq#0"));
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockState());

        GlobalKoin.koin.get(DeviceViewModel.class).onEvent(new MessageRequested("Room booked"));
        assertEquals("Room booked", ShadowToast.getTextOfLatestToast());

        // Stopped: the branches are cancelled.
        controller.pause().stop();
        multiTap();
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockState());
        controller.start();
        multiTap();
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockState());
        assertTrue(dpm.isAdminActive(ADMIN));
        assertEquals(List.of("elc.view.hide", "elc.view.show"), broadcasts());
    }

    @Test
    public void webViewLoadsClearsAndSetsTheLocale() throws Exception {
        KioskActivity activity = Robolectric.buildActivity(KioskActivity.class).setup().get();
        KioskWebView fresh = new KioskWebView(activity);
        assertThrows(RuntimeException.class, fresh::clearAndReload);

        KioskWebView webView = webView(activity);
        CookieManager.getInstance().setCookie("http://localhost:3000", "session=1");
        webView.loadUrl("http://localhost:3000/room?id=7");
        webView.clearAndReload();
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertTrue(shadowOf(webView).wasClearFormDataCalled());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals("http://localhost:3000/room?id=7&platform=android", shadowOf(webView).getLastLoadedUrl());

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> webView.setLocale("de\"x", c));
        assertEquals("localStorage.setItem(\"locale\",\"de\\\"x\");", shadowOf(webView).getLastEvaluatedJavascript());
        fresh.getWebLocale().setValue("fr");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> fresh.setLocale("fr", c));
        assertNull(shadowOf(fresh).getLastEvaluatedJavascript());
    }

    @Test
    public void lockModeAsDeviceOwner() {
        DevicePolicyManager dpm = dpm();
        shadowOf(dpm).setDeviceOwner(ADMIN);
        UserManager users = RuntimeEnvironment.getApplication().getSystemService(UserManager.class);
        Robolectric.buildActivity(KioskActivity.class).setup();
        assertEquals(List.of(ADMIN.getPackageName()), List.of(dpm.getLockTaskPackages(ADMIN)));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockState());
        multiTap();
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockState());
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
        assertFalse(dpm.isAdminActive(ADMIN));
        assertEquals(List.of("elc.view.hide", "elc.view.show"), broadcasts());
    }

    @Test
    public void activityResultsReachTheCallbackAndSurviveRecreation() {
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logs.add(message);
            }
        });
        ActivityController<KioskActivity> controller = Robolectric.buildActivity(KioskActivity.class).setup();
        KioskActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = new Intent("com.norvanix.PICK");
        activity.resultLauncher.launch(request);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        int code = activity.resultRegistry.keyToRequestCode.get(activity.resultLauncher.key);
        assertEquals(code, started.requestCode);
        shadow.receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(List.of("Activity result: ActivityResult{resultCode=RESULT_OK, data=null}"), logs);

        // Stopped: the result waits as pending.
        activity.resultLauncher.launch(request);
        controller.pause().stop();
        shadow.receiveResult(request, 7, new Intent("done"));
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Bundle saved = state.getBundle("android:support:activity-result");
        assertEquals(List.of("activity_rq#0"), saved.getStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS"));
        assertEquals(List.of(code), saved.getIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS"));
        assertEquals(List.of(), saved.getStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS"));
        assertTrue(state.getBundle("android:support:lifecycle").isEmpty());
        activity.controller.host.manager.store.added.add("fragment");
        assertThrows(IllegalStateException.class, () -> new ActivityResultStateSaver(activity, (byte) 1).getBundle());
        controller.destroy();

        KioskActivity restored = Robolectric.buildActivity(KioskActivity.class).create(state).start().get();
        assertEquals(code, (int) restored.resultRegistry.keyToRequestCode.get("activity_rq#0"));
        assertTrue(restored.resultRegistry.pendingResults.isEmpty());
        assertEquals("Activity result: ActivityResult{resultCode=7, data=Intent { act=done }}", logs.get(1));
    }

    @Test
    public void activityResultParcelsAndPrints() {
        String[] printed = {"ActivityResult{resultCode=RESULT_CANCELED, data=Intent { act=done (has extras) }}",
                "ActivityResult{resultCode=42, data=null}"};
        ActivityResult[] results = {new ActivityResult(new Intent("done").putExtra("room", "A1"), 0), new ActivityResult(null, 42)};
        for (int i = 0; i < 2; i++) {
            Parcel parcel = Parcel.obtain();
            results[i].writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            ActivityResult read = ActivityResult.CREATOR.createFromParcel(parcel);
            assertEquals(printed[i], read.toString());
            assertEquals(i == 0 ? "A1" : null, read.data == null ? null : read.data.getStringExtra("room"));
        }
    }

    @Test
    public void viewAttachListenerUnregistersOnDetach() {
        KioskActivity activity = Robolectric.buildActivity(KioskActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = new View(activity);
        int[] detached = {0};
        view.addOnAttachStateChangeListener(new ViewAttachListener(view, () -> detached[0]++));
        content.addView(view);
        content.removeView(view);
        content.addView(view);
        content.removeView(view);
        assertEquals(1, detached[0]);
    }
}
