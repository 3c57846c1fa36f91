/*
 * Reads int elements from a kotlinx.serialization composite decoder by passing the descriptor and
 * element index straight to decodeIntElement.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;

public final class Reader {
    private final CompositeDecoder decoder;

    public Reader(CompositeDecoder decoder) {
        this.decoder = decoder;
    }

    public int readInt(SerialDescriptor descriptor, int index) {
        return decoder.decodeIntElement(descriptor, index);
    }
}
