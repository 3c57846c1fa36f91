// Stands in for DataStore's shaded protobuf message type (obfuscated name f).
package androidx.datastore.preferences.protobuf;

public abstract class f {
}
