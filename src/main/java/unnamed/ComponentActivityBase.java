/*
 * Drives the activity's lifecycle object from the framework callbacks and routes saved state and
 * activity results through the result registry. Events moving up are sent after super and events
 * moving down before it, so observers see start and resume after the platform and pause, stop and
 * destroy before it.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ComponentActivityBase extends ComponentActivityHolder {
    /**
     * Counter from zero; atomic increments keep handed-out values distinct across threads.
     */
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Registry state is restored before ON_CREATE is dispatched to observers.
            resultRegistry.restore(savedInstanceState.getBundle("android:support:activity-result"));
        }
        lifecycle.handleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Two bundles under separate keys, built by the saver with kinds 0 and 1.
        outState.putBundle("android:support:activity-result", new ActivityResultStateSaver(this, (byte) 0).getBundle());
        outState.putBundle("android:support:lifecycle", new ActivityResultStateSaver(this, (byte) 1).getBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the registry claims stop here; others reach the platform's default handling.
        if (!resultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.handleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.handleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.handleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
