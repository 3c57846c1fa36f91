/*
 * Passes a protobuf message to MessageWrapper unchanged, adding no behaviour.
 */
package unnamed;

public final class ProtoPreferencesWrapper extends MessageWrapper {

    public ProtoPreferencesWrapper(androidx.datastore.preferences.protobuf.f message) {
        super(message);
    }
}
