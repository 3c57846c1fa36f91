/*
 * Base kotlinx.serialization serializer for primitive arrays. serialize opens a collection of the
 * array's length and lets writeArray write the elements through a Writer. deserialize turns an
 * empty array into a builder, passes each decoded index with a Reader to writeValue, and builds
 * the final array from the builder. Subclasses supply the length, empty array, builder conversion
 * and per-element reading and writing.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PrimitiveArrayDescriptor;

public abstract class PrimitiveArrayCodec implements KSerializer<Object> {
    public final SerialDescriptor descriptor;

    protected PrimitiveArrayCodec(Configuration element) {
        // The array descriptor wraps the element type's descriptor from the configuration.
        this.descriptor = new PrimitiveArrayDescriptor(element.getDescriptor());
    }

    public abstract Object toBuilder(Object array);

    public abstract int length(Object array);

    public abstract void writeArray(Writer encoder, Object array, int length);

    public abstract void writeValue(Reader decoder, int index, Object builder);

    public abstract Object emptyArray();

    public abstract Object build(Object builder);

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        int length = length(value);
        // The length is given to beginCollection before any element is written, so formats can
        // write it first.
        CompositeEncoder collection = encoder.beginCollection(descriptor, length);
        writeArray(new Writer(collection), value, length);
        collection.endStructure(descriptor);
    }

    @Override
    public Object deserialize(Decoder decoder) {
        // Starts from an empty array's builder, so the result holds only elements decoded below.
        Object builder = toBuilder(emptyArray());
        CompositeDecoder collection = decoder.beginStructure(descriptor);
        Reader reader = new Reader(collection);
        for (int index; (index = collection.decodeElementIndex(descriptor)) != CompositeDecoder.DECODE_DONE; ) {
            // Each index is passed as the decoder reports it, so writeValue has to handle indexes
            // that are not consecutive.
            writeValue(reader, index, builder);
        }
        // endStructure runs only after DECODE_DONE, closing the collection before the builder is
        // turned into the final array.
        collection.endStructure(descriptor);
        return build(builder);
    }
}
