package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.PrimitiveArrayDescriptor;

public abstract class PrimitiveArrayCodec {
    public final SerialDescriptor descriptor;

    protected PrimitiveArrayCodec(Configuration element) {
        this.descriptor = new PrimitiveArrayDescriptor(element.getDescriptor());
    }

    public abstract Object toBuilder(Object array);

    public abstract int length(Object array);

    public abstract void writeArray(Writer encoder, Object array, int length);

    public abstract void writeValue(Reader decoder, int index, Object builder);

    public abstract Object emptyArray();
}
