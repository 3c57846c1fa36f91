/*
 * Adapts a kotlinx.serialization CompositeEncoder so an int element is written index first and
 * descriptor last, reordering the arguments when forwarding.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;

public final class Writer {
    private final CompositeEncoder encoder;

    public Writer(CompositeEncoder encoder) {
        this.encoder = encoder;
    }

    public void writeInt(int index, int value, SerialDescriptor descriptor) {
        encoder.encodeIntElement(descriptor, index, value);
    }
}
