/*
 * Base activity that owns its lifecycle and result registry, both built with this activity during
 * construction, and reports that lifecycle to LifecycleOwner callers.
 */
package unnamed;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public abstract class ComponentActivityHolder extends Activity implements LifecycleOwner {
    public final ActivityLifecycle lifecycle = new ActivityLifecycle(this);
    public final ResultRegistry resultRegistry = new ResultRegistry(this);
    public Controller controller;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
