/*
 * Turns a holder's state into a Bundle, with the behaviour picked by the kind byte. Kind 0 copies
 * the result registry's request codes, registered keys, launched keys and pending results into a
 * new Bundle under fixed string keys. Any other kind first scans the host manager's store. If
 * every entry is null, it sends ON_STOP to the holder's lifecycle and returns an empty Bundle.
 * Otherwise it calls Checks.fail and returns null.
 */
package unnamed;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class ActivityResultStateSaver implements BundleProvider {

    /**
     * Zero selects the registry copy in getBundle; every other value takes the store check and
     * ON_STOP path.
     */
    public final byte kind;

    public final ComponentActivityHolder activity;

    @Override
    public final Bundle getBundle() {
        ComponentActivityHolder activity = this.activity;
        switch (this.kind){
            case (byte)0: {
                ResultRegistry manager = activity.resultRegistry;
                manager.getClass();

                Bundle bundle = new Bundle();
                // Both values() and keySet() of one LinkedHashMap iterate in insertion order, so
                // request code i in the first list pairs with key i in the second.
                LinkedHashMap rcs = manager.keyToRequestCode;
                bundle.putIntegerArrayList(
                        "KEY_COMPONENT_ACTIVITY_REGISTERED_RCS",
                        new ArrayList( (Collection) rcs.values() )
                );
                bundle.putStringArrayList(
                        "KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS",
                        new ArrayList<>( (Collection) rcs.keySet() )
                );
                bundle.putStringArrayList(
                        "KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS",
                        new ArrayList( manager.launchedKeys )
                );
                // The copy constructor puts the pending results into a new Bundle rather than
                // storing the registry's own Bundle in the result.
                bundle.putBundle(
                        "KEY_COMPONENT_ACTIVITY_PENDING_RESULT",
                        new Bundle( manager.pendingResults )
                );

                return bundle;
            }
            default:{
                HostManager registry = (
                        (ControllerHost) activity.controller.host
                        )
                        .manager;
                Iterator iterator = registry.store
                        .all()
                        .iterator();
                // Any non-null element ends the scan at once, so ON_STOP is sent only for an empty
                // store or one that holds nothing but nulls.
                while ( iterator.hasNext() ) {
                    if ( iterator.next() != null ) {
                        Checks.fail();
                        return null;
                    }
                }

                activity.lifecycle
                        .handleEvent(Lifecycle.Event.ON_STOP);
                Bundle bundle = new Bundle();
                return bundle;
            }
        }
    }


    public ActivityResultStateSaver( ComponentActivityHolder activity, byte kind )
    {
        this.kind = kind;
        this.activity = activity;
    }

}
