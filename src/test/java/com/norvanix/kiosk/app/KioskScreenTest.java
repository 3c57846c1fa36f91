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
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import androidx.lifecycle.Lifecycle;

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
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowToast;

import timber.log.Timber;

import unnamed.ActivityResult;
import unnamed.ActivityResultStateSaver;
import unnamed.DeviceOwnerManager;
import unnamed.DeviceViewModel;
import unnamed.GlobalKoin;
import unnamed.KioskWebView;
import unnamed.LedDeviceController;
import unnamed.MessageRequested;
import unnamed.TapSignal;
import unnamed.ViewAttachListener;

@RunWith(RobolectricTestRunner.class)
public class KioskScreenTest {
    private final List<String> logs = new ArrayList<>();

    @After
    public void tearDown() {
        GlobalKoin.koin = null;
        Timber.uprootAll();
    }

    private static KioskWebView webView(Activity activity) {
        return (KioskWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int lockState() {
        Context app = RuntimeEnvironment.getApplication();
        return ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getLockTaskModeState();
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
        ActivityController<KioskActivity> controller = Robolectric.buildActivity(KioskActivity.class).setup();
        KioskActivity activity = controller.get();
        assertEquals("http://localhost:3000/kiosk?platform=android", shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(activity.firstDependency.getValue() instanceof LedDeviceController);
        assertTrue(activity.getRegistryLazy().getValue() instanceof DeviceOwnerManager);
        assertSame(GlobalKoin.koin.get(DeviceOwnerManager.class), activity.getRegistryLazy().getValue());
        String key = activity.resultLauncher.key;
        assertTrue(key.startsWith("activity_rq#"));
        assertSame(activity.lifecycle, activity.resultRegistry.lifecycleHolders.get(key).lifecycle);
        assertTrue(activity.resultRegistry.keyToCallback.containsKey(key));
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockState());
        assertEquals(List.of("elc.view.hide"), broadcasts());

        GlobalKoin.koin.get(DeviceViewModel.class).onEvent(new MessageRequested("Room booked"));
        assertEquals("Room booked", ShadowToast.getTextOfLatestToast());

        // Stopped: the branches are cancelled, so a multi-tap no longer leaves lock mode.
        controller.pause().stop();
        multiTap();
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockState());
        controller.start();
        multiTap();
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockState());
        assertEquals(List.of("elc.view.hide", "elc.view.show"), broadcasts());
    }

    @Test
    public void webViewLoadsClearsAndSetsTheLocale() throws Exception {
        KioskActivity activity = Robolectric.buildActivity(KioskActivity.class).setup().get();
        KioskWebView fresh = new KioskWebView(activity);
        assertThrows(RuntimeException.class, fresh::clearAndReload);

        KioskWebView webView = webView(activity);
        webView.loadUrl("http://localhost:3000/room?id=7");
        assertEquals("http://localhost:3000/room?id=7&platform=android", shadowOf(webView).getLastLoadedUrl());
        CookieManager.getInstance().setCookie("http://localhost:3000", "session=1");
        webView.loadUrl("http://localhost:3000/other");
        webView.clearAndReload();
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertTrue(shadowOf(webView).wasClearFormDataCalled());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals("http://localhost:3000/other?platform=android", shadowOf(webView).getLastLoadedUrl());

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> webView.setLocale("de\"x", c));
        assertEquals("localStorage.setItem(\"locale\",\"de\\\"x\");", shadowOf(webView).getLastEvaluatedJavascript());
        fresh.getWebLocale().setValue("fr");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> fresh.setLocale("fr", c));
        assertNull(shadowOf(fresh).getLastEvaluatedJavascript());
    }

    @Test
    public void lockModeLeavesAsDeviceOwnerAndAsNot() {
        Context app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ShadowDevicePolicyManager shadowDpm = shadowOf(dpm);
        ComponentName admin = new ComponentName(app, "com.norvanix.kiosk.app.AdminReceiver");
        shadowDpm.setActiveAdmin(admin);

        // An active admin that is not the device owner: lock task only, and the admin stays.
        Robolectric.buildActivity(KioskActivity.class).setup().pause().stop();
        multiTap();
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockState());
        assertEquals(0, dpm.getLockTaskPackages(admin).length);
        Robolectric.buildActivity(KioskActivity.class).setup();
        multiTap();
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockState());
        assertTrue(dpm.isAdminActive(admin));

        shadowDpm.setDeviceOwner(admin);
        Robolectric.buildActivity(KioskActivity.class).setup();
        assertEquals(List.of(app.getPackageName()), List.of(dpm.getLockTaskPackages(admin)));
        assertTrue(dpm.getUserRestrictions(admin).getBoolean(UserManager.DISALLOW_FACTORY_RESET));
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockState());
        multiTap();
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockState());
        assertFalse(dpm.getUserRestrictions(admin).getBoolean(UserManager.DISALLOW_FACTORY_RESET));
        assertFalse(dpm.isAdminActive(admin));
        assertEquals(List.of("elc.view.hide", "elc.view.hide", "elc.view.show", "elc.view.hide", "elc.view.show"), broadcasts());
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

        // Stopped: the result waits as pending and is saved with the registry.
        activity.resultLauncher.launch(request);
        controller.pause().stop();
        shadow.receiveResult(request, 7, new Intent("done"));
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Bundle saved = state.getBundle("android:support:activity-result");
        assertEquals(new ArrayList<>(activity.resultRegistry.keyToRequestCode.keySet()),
                saved.getStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS"));
        assertEquals(new ArrayList<>(activity.resultRegistry.keyToRequestCode.values()),
                saved.getIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS"));
        assertEquals(List.of(), saved.getStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS"));
        assertTrue(saved.getBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT").containsKey(activity.resultLauncher.key));
        assertTrue(state.getBundle("android:support:lifecycle").isEmpty());
        activity.controller.host.manager.store.added.add("fragment");
        assertThrows(IllegalStateException.class, () -> new ActivityResultStateSaver(activity, (byte) 1).getBundle());
        controller.destroy();

        KioskActivity restored = Robolectric.buildActivity(KioskActivity.class).create(state).start().get();
        assertEquals(code, (int) restored.resultRegistry.keyToRequestCode.get(restored.resultLauncher.key));
        assertTrue(restored.resultRegistry.pendingResults.isEmpty());
        assertEquals("Activity result: ActivityResult{resultCode=7, data=Intent { act=done }}", logs.get(1));
        assertEquals(Lifecycle.State.STARTED, restored.lifecycle.state);
    }

    @Test
    public void activityResultParcelsAndPrints() {
        for (ActivityResult result : new ActivityResult[] {
                new ActivityResult(new Intent("done").putExtra("room", "A1"), Activity.RESULT_CANCELED),
                new ActivityResult(null, 42)}) {
            Parcel parcel = Parcel.obtain();
            result.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            ActivityResult read = ActivityResult.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            assertEquals(result.resultCode, read.resultCode);
            assertEquals(result.toString(), read.toString());
            if (result.data != null) {
                assertEquals("A1", read.data.getStringExtra("room"));
            }
        }
        assertEquals("ActivityResult{resultCode=RESULT_CANCELED, data=Intent { act=done (has extras) }}",
                new ActivityResult(new Intent("done").putExtra("room", "A1"), 0).toString());
        assertEquals("ActivityResult{resultCode=42, data=null}", new ActivityResult(null, 42).toString());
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
