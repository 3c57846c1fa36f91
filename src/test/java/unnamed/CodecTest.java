package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.time.Duration;
import kotlin.time.Instant;
import kotlin.uuid.Uuid;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.AbstractDecoder;
import kotlinx.serialization.encoding.AbstractEncoder;
import kotlinx.serialization.modules.SerializersModule;
import kotlinx.serialization.modules.SerializersModuleBuildersKt;

import org.junit.Test;

public class CodecTest {
    /** What a format hands to the codec: records each element written. */
    static final class ListWriter extends AbstractEncoder implements Writer {
        final List<String> written = new ArrayList<>();
        private int index;

        @Override
        public SerializersModule getSerializersModule() {
            return SerializersModuleBuildersKt.EmptySerializersModule();
        }

        @Override
        public boolean encodeElement(SerialDescriptor descriptor, int index) {
            this.index = index;
            return true;
        }

        @Override
        public void encodeInt(int value) {
            written.add(index + "=" + value);
        }
    }

    /** What a format hands to the codec: reads the given values one after another. */
    static final class ArrayReader extends AbstractDecoder implements Reader {
        private final int[] source;
        private int next;

        ArrayReader(int... source) {
            this.source = source;
        }

        @Override
        public SerializersModule getSerializersModule() {
            return SerializersModuleBuildersKt.EmptySerializersModule();
        }

        @Override
        public int decodeElementIndex(SerialDescriptor descriptor) {
            return next < source.length ? next : -1;
        }

        @Override
        public int decodeInt() {
            return source[next++];
        }
    }

    static final class Holder<T> {
        T[] plain;
        List<String>[] lists;
    }

    private static int[] read(IntArrayCodec codec, Object builder, ArrayReader reader) {
        for (int index = 0; reader.decodeElementIndex(codec.descriptor) >= 0; index++) {
            codec.writeValue(reader, index, builder);
        }
        IntArrayBuilder result = (IntArrayBuilder) builder;
        return Arrays.copyOf(result.buffer, result.position);
    }

    @Test
    public void looksUpCodecsByClass() {
        ClassMap codecs = CodecRegistry.codecsByClass;
        assertSame(StringCodec.INSTANCE, codecs.get(ClassRefs.of(String.class)));
        assertSame(IntCodec.INSTANCE, codecs.get(ClassRefs.of(int.class)));
        assertNull(codecs.get(ClassRefs.of(Integer.class)));
        assertSame(IntArrayCodec.INSTANCE, codecs.get(ClassRefs.of(int[].class)));
        assertEquals("kotlin.String", StringCodec.INSTANCE.getDescriptor().getSerialName());
        assertEquals("kotlin.IntArray", IntArrayCodec.INSTANCE.descriptor.getSerialName());
        // The optional types load here, so all 30 entries are present.
        assertSame(DurationCodec.INSTANCE, codecs.get(ClassRefs.of(Duration.class)));
        assertSame(UuidCodec.INSTANCE, codecs.get(ClassRefs.of(Uuid.class)));
        assertSame(InstantCodec.INSTANCE, codecs.get(ClassRefs.of(Instant.class)));
        assertEquals(30, codecs.size());
    }

    @Test
    public void writesAndReadsIntArrays() {
        IntArrayCodec codec = IntArrayCodec.INSTANCE;
        int[] values = {5, 6, 7};
        ListWriter writer = new ListWriter();
        codec.writeArray(writer, values, codec.length(values));
        assertEquals(List.of("0=5", "1=6", "2=7"), writer.written);
        assertArrayEquals(values, read(codec, codec.toBuilder(codec.emptyArray()), new ArrayReader(5, 6, 7)));
    }

    @Test
    public void intArrayRules() {
        IntArrayCodec codec = IntArrayCodec.INSTANCE;
        // Only the first length elements are written.
        ListWriter writer = new ListWriter();
        codec.writeArray(writer, new int[] {1, 2, 3}, 2);
        assertEquals(List.of("0=1", "1=2"), writer.written);
        assertEquals(0, codec.length(codec.emptyArray()));
        // A builder from an existing array appends after its elements and leaves the array as it was.
        int[] existing = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        int[] read = read(codec, codec.toBuilder(existing), new ArrayReader(10, 11));
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, read);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, existing);
        assertArrayEquals(new int[] {1, 8}, read(codec, codec.toBuilder(new int[] {1}), new ArrayReader(8)));
    }

    @Test
    public void comparesGenericArrayTypes() throws Exception {
        Type plain = Holder.class.getDeclaredField("plain").getGenericType();
        Type lists = Holder.class.getDeclaredField("lists").getGenericType();
        Type variable = ((GenericArrayType) plain).getGenericComponentType();
        ParameterizedType listOfString = (ParameterizedType) ((GenericArrayType) lists).getGenericComponentType();
        GenericArrayTypeImpl array = new GenericArrayTypeImpl(variable);
        assertEquals("T[]", array.toString());
        assertEquals(plain, array);
        assertEquals(array, plain);
        assertEquals(plain.hashCode(), array.hashCode());
        assertEquals(lists, new GenericArrayTypeImpl(listOfString));
        assertNotEquals(lists, array);
    }

    @Test
    public void genericArrayAndComparisonRules() {
        // A class component is canonicalized: int[] becomes a generic array of int.
        GenericArrayTypeImpl nested = new GenericArrayTypeImpl(int[].class);
        assertEquals(new GenericArrayTypeImpl(int.class), nested.getGenericComponentType());
        assertEquals("int[][]", nested.toString());
        assertEquals(new GenericArrayTypeImpl(new GenericArrayTypeImpl(int.class)), nested);
        assertFalse(new GenericArrayTypeImpl(String.class).equals(String[].class));

        List<String> words = new ArrayList<>(List.of("b", "c", "a"));
        words.sort(ComparableComparator.ascending);
        assertEquals(List.of("a", "b", "c"), words);
        words.sort(ComparableComparator.ascending.reversed());
        assertEquals(List.of("c", "b", "a"), words);
        assertSame(ComparableComparator.ascending, ComparableComparator.descending.reversed());

        DoubleFunctionAdapter half = new DoubleFunctionAdapter(value -> (Double) value / 2, (byte) 0);
        assertEquals(1.25, half.applyAsDouble(2.5), 0.0);
    }
}
