/*
 * Robolectric tests that build KioskActivity and check its effects through framework shadows.
 * These cover the URL its KioskWebView last loaded, the lock-task state from ActivityManager,
 * recorded broadcasts, toasts, device-policy state and saved instance state. The static helpers
 * read these shadows from the shared test application, and tap sends raw ACTION_DOWN events to the
 * activity. Some tests reach app objects through GlobalKoin.koin, such as DeviceViewModel, to post
 * a message or move the last tap time. tearDown runs after every test so the static AppState and
 * any planted Timber tree do not carry into the next one.
 */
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
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.UserManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import androidx.lifecycle.LifecycleEventObserver;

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
import unnamed.ViewAttachListener;

@RunWith(RobolectricTestRunner.class)
public class KioskScreenTest {
    /**
     * Component of KioskAdminReceiver in the app package. The lock tests register it either only
     * as an active admin or as device owner, and the owner test also checks that the declared
     * admin receiver resolves to it.
     */
    private static final ComponentName ADMIN = new ComponentName("com.norvanix.kiosk.app", KioskAdminReceiver.class.getName());
    private final List<String> logs = new ArrayList<>();

    @After
    public void tearDown() {
        AppState.reset();
        Timber.uprootAll();
    }

    /**
     * Casts the first child of the content frame, so it throws ClassCastException if the
     * activity's content view is not a KioskWebView.
     */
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

    /**
     * Each event has down time and event time 0, so a gap between taps cannot come from the
     * events; the tap test makes a gap by moving DeviceViewModel's last tap time back instead.
     */
    private static void tap(Activity activity, int times) {
        for (int i = 0; i < times; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
    }

    @Test
    public void kioskScreenLocksAndRunsItsBranchesWhileStarted() {
        DevicePolicyManager dpm = dpm();
        // Active admin but not device owner, so this test covers lock mode without the owner-only
        // policies checked in lockModeAsDeviceOwner.
        shadowOf(dpm).setActiveAdmin(ADMIN);
        ActivityController<KioskActivity> controller = Robolectric.buildActivity(KioskActivity.class).setup();
        KioskActivity activity = controller.get();
        assertEquals("http://localhost:3000/kiosk?platform=android", shadowOf(webView(activity)).getLastLoadedUrl());
        // The lazy in the activity resolves to the very DeviceOwnerManager instance that the Koin
        // container holds.
        assertSame(GlobalKoin.koin.get(DeviceOwnerManager.class), activity.getDeviceOwnerLazy().getValue());
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockState());

        GlobalKoin.koin.get(DeviceViewModel.class).onEvent(new MessageRequested("Room booked"));
        assertEquals("Room booked", ShadowToast.getTextOfLatestToast());

        // The activity's observers step down newest first, and one added again is not replayed.
        List<String> events = new ArrayList<>();
        LifecycleEventObserver a = (owner, event) -> events.add("A " + event);
        LifecycleEventObserver b = (owner, event) -> events.add("B " + event);
        // An observer added to a resumed lifecycle is brought through ON_CREATE, ON_START and
        // ON_RESUME before addObserver returns, which is why all of A's events come before B's.
        activity.getLifecycle().addObserver(a);
        activity.getLifecycle().addObserver(b);
        assertEquals(List.of("A ON_CREATE", "A ON_START", "A ON_RESUME", "B ON_CREATE", "B ON_START", "B ON_RESUME"), events);
        events.clear();
        // Stopped: the branches are cancelled.
        controller.pause().stop();
        activity.getLifecycle().addObserver(a);
        assertEquals(List.of("B ON_PAUSE", "A ON_PAUSE", "B ON_STOP", "A ON_STOP"), events);
        // Five taps unlock a started screen, as the end of this test shows; here the lock stays,
        // so taps made while stopped are not counted.
        tap(activity, 5);
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockState());
        controller.start();
        // Five taps, each within a second of the one before, leave lock mode; a longer gap starts over.
        DeviceViewModel viewModel = GlobalKoin.koin.get(DeviceViewModel.class);
        tap(activity, 4);
        // Worked case: after four taps the last tap time is pushed 1001 ms back, so the fifth tap
        // comes more than a second after the fourth and the count restarts at one. Four more taps
        // then reach five and unlock.
        viewModel.setLastTapTime(viewModel.getLastTapTime() - 1001);
        tap(activity, 1);
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockState());
        tap(activity, 4);
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockState());
        // Leaving lock mode keeps the admin active here, whereas as device owner the admin is
        // removed.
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
        // The reload keeps the current query and appends platform=android with an ampersand, so
        // ?id=7 becomes ?id=7&platform=android.
        assertEquals("http://localhost:3000/room?id=7&platform=android", shadowOf(webView).getLastLoadedUrl());

        // setLocale is a suspend function, so from Java it takes the continuation c that
        // runBlocking supplies as its last argument.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> webView.setLocale("de\"x", c));
        // The double quote inside the locale is escaped with a backslash, so it cannot close the
        // JavaScript string literal early.
        assertEquals("localStorage.setItem(\"locale\",\"de\\\"x\");", shadowOf(webView).getLastEvaluatedJavascript());
        fresh.getWebLocale().setValue("fr");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> fresh.setLocale("fr", c));
        // With webLocale already holding fr, setLocale with fr on the fresh view evaluates no
        // JavaScript at all.
        assertNull(shadowOf(fresh).getLastEvaluatedJavascript());
    }

    @Test
    public void lockModeAsDeviceOwner() throws Exception {
        DevicePolicyManager dpm = dpm();
        // Device owner this time, which the screen answers with owner-only policies: the lock-task
        // package list and the factory-reset restriction.
        shadowOf(dpm).setDeviceOwner(ADMIN);
        UserManager users = RuntimeEnvironment.getApplication().getSystemService(UserManager.class);
        // Takes the first receiver for ACTION_DEVICE_ADMIN_ENABLED. get(0) throws if none is
        // declared, and DeviceAdminInfo throws if that receiver's admin metadata cannot be parsed.
        ResolveInfo receiver = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED), PackageManager.GET_META_DATA).get(0);
        assertEquals(ADMIN, new DeviceAdminInfo(RuntimeEnvironment.getApplication(), receiver).getComponent());
        KioskActivity activity = Robolectric.buildActivity(KioskActivity.class).setup().get();
        assertEquals(List.of(ADMIN.getPackageName()), List.of(dpm.getLockTaskPackages(ADMIN)));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockState());
        tap(activity, 5);
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockState());
        // As owner, leaving lock mode also lifts the restriction and deactivates the admin.
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
        assertFalse(dpm.isAdminActive(ADMIN));
        assertEquals(List.of("elc.view.hide", "elc.view.show"), broadcasts());
    }

    @Test
    public void activityResultsReachTheCallbackAndSurviveRecreation() {
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if (message.startsWith("Activity result")) {
                    logs.add(message);
                }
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
        // Robolectric matches the result to the start by its intent and delivers it while the
        // activity is resumed, so it is logged at once.
        shadow.receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(List.of("Activity result: ActivityResult{resultCode=RESULT_OK, data=null}"), logs);

        // Stopped: the result waits as pending.
        activity.resultLauncher.launch(request);
        controller.pause().stop();
        shadow.receiveResult(request, 7, new Intent("done"));
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Bundle saved = state.getBundle("android:support:activity-result");
        // The registry state keeps the launcher's key with its request code, and no launch is
        // listed as outstanding once its result has arrived.
        assertEquals(List.of("activity_rq#0"), saved.getStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS"));
        assertEquals(List.of(code), saved.getIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS"));
        assertEquals(List.of(), saved.getStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS"));
        assertTrue(state.getBundle("android:support:lifecycle").isEmpty());
        // Once the fragment store lists an added entry, getBundle on a new
        // ActivityResultStateSaver throws IllegalStateException.
        activity.controller.host.manager.store.added.add("fragment");
        assertThrows(IllegalStateException.class, () -> new ActivityResultStateSaver(activity, (byte) 1).getBundle());
        controller.destroy();

        // Built from the saved bundle, the new activity registers the same key under the saved
        // request code. The result held while stopped is delivered on start, which leaves no
        // pending results.
        KioskActivity restored = Robolectric.buildActivity(KioskActivity.class).create(state).start().get();
        assertEquals(code, (int) restored.resultRegistry.keyToRequestCode.get("activity_rq#0"));
        assertTrue(restored.resultRegistry.pendingResults.isEmpty());
        assertEquals("Activity result: ActivityResult{resultCode=7, data=Intent { act=done }}", logs.get(1));
    }

    @Test
    public void activityResultParcelsAndPrints() {
        String[] printed = {"ActivityResult{resultCode=RESULT_CANCELED, data=Intent { act=done (has extras) }}",
                "ActivityResult{resultCode=42, data=null}"};
        // Two round trips: an intent with an extra and code 0, which prints as RESULT_CANCELED,
        // and null data with code 42, which prints as a plain number.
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
        // Two attach and detach cycles give one call, because the listener stops reacting after
        // its first detach.
        assertEquals(1, detached[0]);
    }
}
