/*
 * Hosts the kiosk web page and links it to device services. The constructor sets up three lazily
 * created helpers and registers an activity-result launcher under a fresh registry key. onCreate
 * shows a web view loading the configured kiosk URL, starts a controller, and binds the device
 * view model to the LED controller within the controller's scope. It then hands the launcher to
 * the APK downloader to install an update. Touch dispatch feeds taps to the same view model, which
 * comes from the global Koin container that KioskApp starts.
 */
package com.norvanix.kiosk.app;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.lifecycle.Lifecycle;

import java.util.LinkedHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import unnamed.ActivityLazyInitializer;
import unnamed.ActivityLifecycle;
import unnamed.ApkDownloader;
import unnamed.ComponentActivityBase;
import unnamed.DeviceViewModel;
import unnamed.GlobalKoin;
import unnamed.KioskController;
import unnamed.KioskWebView;
import unnamed.LedDeviceController;
import unnamed.LifecycleHolder;
import unnamed.RegistryObserver;
import unnamed.ResultCallback;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.ResultRegistry;
import unnamed.Settings;
import unnamed.Tapped;

public final class KioskActivity extends ComponentActivityBase {
    public static final int NO_FLAGS = 0;
    /**
     * Each of the three helpers is built on first getValue by the initializer with its own
     * selector value; SYNCHRONIZED mode makes concurrent first reads build it only once.
     */
    public final Lazy ledController;
    public final Lazy apkDownloader;
    public final Lazy deviceOwnerManager;
    public final ResultLauncher resultLauncher;

    public KioskActivity() {
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        ledController = LazyKt.lazy(mode, new ActivityLazyInitializer(this, (byte) 3));
        apkDownloader = LazyKt.lazy(mode, new ActivityLazyInitializer(this, (byte) 4));
        deviceOwnerManager = LazyKt.lazy(mode, new ActivityLazyInitializer(this, (byte) 5));

        // Register an activity result launcher; this must happen before the activity is STARTED.
        ResultContract contract = new ResultContract((byte) 3);
        ResultCallback callback = new ResultCallback();
        ResultRegistry registry = this.resultRegistry;
        // The shared counter's getAndIncrement gives each registration its own key; for example, a
        // counter value of 7 yields activity_rq#7 and leaves 8 for the next one.
        String key = "activity_rq#" + nextLocalRequestCode.getAndIncrement();
        LinkedHashMap<String, LifecycleHolder> holders = registry.lifecycleHolders;
        ActivityLifecycle lifecycle = this.lifecycle;
        if (lifecycle.state.isAtLeast(Lifecycle.State.STARTED)) {
            String message = "LifecycleOwner " + this + " is attempting to register while current state is " + lifecycle.state
                    + ". LifecycleOwners must call register before they are STARTED.";
            throw new IllegalStateException(message);
        }
        registry.registerKey(key);
        // An existing holder for the key is reused so observers accumulate on it; otherwise a new
        // one wraps this activity's lifecycle.
        LifecycleHolder holder = (LifecycleHolder) holders.get(key);
        if (holder == null) {
            holder = new LifecycleHolder(lifecycle);
        }
        RegistryObserver observer = new RegistryObserver(registry, key, callback, contract);
        // The observer goes onto the holder's lifecycle and into the holder's own list, and the
        // holder is stored back so a newly created one is kept.
        holder.lifecycle.addObserver(observer);
        holder.observers.add(observer);
        holders.put(key, holder);
        // The launcher uses the same registry, key and contract as the observer above, tying a
        // launch to that registered callback.
        resultLauncher = new ResultLauncher(registry, key, contract, (byte) 0);
    }

    public Lazy getDeviceOwnerLazy() {
        return deviceOwnerManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KioskWebView webView = new KioskWebView(this);
        // The web view is set as content before loading the URL read from the kiosk.url setting.
        setContentView(webView);
        webView.loadUrl(Settings.get(this, "kiosk.url"));
        KioskController controller = new KioskController(this);
        // The controller is stored before its scope is used to bind the view model to the LED
        // controller, which is created here on first access.
        this.controller = controller;
        GlobalKoin.koin.get(DeviceViewModel.class).showOn((LedDeviceController) ledController.getValue(), controller.scope);
        // The controller is started before the downloader, created on first access, is handed the
        // launcher registered in the constructor to install an update.
        controller.start();
        ((ApkDownloader) apkDownloader.getValue()).installUpdate(resultLauncher);
    }

    // Each touch on the screen is a tap for the view model (five quick ones leave lock mode); the
    // page still gets it.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts, so a gesture gives one tap however many move or up events
        // follow, and extra fingers, reported as ACTION_POINTER_DOWN, add none.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            GlobalKoin.koin.get(DeviceViewModel.class).onEvent(new Tapped());
        }
        return super.dispatchTouchEvent(event);
    }
}
