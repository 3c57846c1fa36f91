/*
 * Marker over KSerializer adding no members; IntCodec implements it.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public interface Configuration<T> extends KSerializer<T> {
}
