/*
 * Checks the class-keyed codec registry, a JSON round trip of int arrays, and the generic array
 * type, comparator and double-function helpers. The registry is a shared static map looked up by
 * class reference. Each test only reads that map or builds its own small objects, so the tests
 * share no mutable state and can run in any order.
 */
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
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;

import org.junit.Test;

public class CodecTest {
    /**
     * Holder is never instantiated; it exists so reflection can read the declared generic types
     * T[] and List<String>[] from its two fields.
     */
    static final class Holder<T> {
        T[] plain;
        List<String>[] lists;
    }

    @Test
    public void looksUpCodecsByClass() {
        ClassMap codecs = CodecRegistry.codecsByClass;
        assertSame(StringCodec.INSTANCE, codecs.get(ClassRefs.of(String.class)));
        assertSame(IntCodec.INSTANCE, codecs.get(ClassRefs.of(int.class)));
        // Lookup is by exact class, so the primitive int has a codec while its boxed Integer class
        // maps to nothing.
        assertNull(codecs.get(ClassRefs.of(Integer.class)));
        assertSame(IntArrayCodec.INSTANCE, codecs.get(ClassRefs.of(int[].class)));
        assertEquals("kotlin.String", StringCodec.INSTANCE.getDescriptor().getSerialName());
        assertEquals("kotlin.IntArray", IntArrayCodec.INSTANCE.descriptor.getSerialName());
        // The optional types load here, so all 30 entries are present.
        assertSame(DurationCodec.INSTANCE, codecs.get(ClassRefs.of(Duration.class)));
        assertSame(UuidCodec.INSTANCE, codecs.get(ClassRefs.of(Uuid.class)));
        assertSame(InstantCodec.INSTANCE, codecs.get(ClassRefs.of(Instant.class)));
        // The count pins the table size, so adding or removing any entry makes this assertion fail
        // until the number is updated.
        assertEquals(30, codecs.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void roundTripsIntArraysThroughAFormat() {
        // The cast to KSerializer<Object> lets the registry's untyped value be handed to the Json
        // encode and decode calls.
        KSerializer<Object> codec = (KSerializer<Object>) CodecRegistry.codecsByClass.get(ClassRefs.of(int[].class));
        int[] longOne = new int[100];
        // Values run from -300 up to 393 in steps of 7 (index 99 gives 693 - 300), so both
        // negative and multi-digit numbers are covered.
        Arrays.setAll(longOne, index -> index * 7 - 300);
        assertEquals("[7,0,-9]", Json.Default.encodeToString(codec, new int[] {7, 0, -9}));
        // The empty, short and 100-element arrays must each decode back to equal contents.
        for (int[] values : new int[][] {{}, {7, 0, -9}, longOne}) {
            assertArrayEquals(values, (int[]) Json.Default.decodeFromString(codec, Json.Default.encodeToString(codec, values)));
        }
    }

    @Test
    public void comparesGenericArrayTypes() throws Exception {
        Type plain = Holder.class.getDeclaredField("plain").getGenericType();
        Type lists = Holder.class.getDeclaredField("lists").getGenericType();
        Type variable = ((GenericArrayType) plain).getGenericComponentType();
        ParameterizedType listOfString = (ParameterizedType) ((GenericArrayType) lists).getGenericComponentType();
        GenericArrayTypeImpl array = new GenericArrayTypeImpl(variable);
        assertEquals("T[]", array.toString());
        // Equality is checked in both directions and with matching hash codes, so the JDK's own
        // generic array type and GenericArrayTypeImpl must agree either way round.
        assertEquals(plain, array);
        assertEquals(array, plain);
        assertEquals(plain.hashCode(), array.hashCode());
        assertEquals(lists, new GenericArrayTypeImpl(listOfString));
        // The component types differ (T against List<String>), so the two arrays are unequal.
        assertNotEquals(lists, array);
    }

    @Test
    public void genericArrayAndComparisonRules() {
        // A class component is canonicalized: int[] becomes a generic array of int.
        GenericArrayTypeImpl nested = new GenericArrayTypeImpl(int[].class);
        assertEquals(new GenericArrayTypeImpl(int.class), nested.getGenericComponentType());
        assertEquals("int[][]", nested.toString());
        assertEquals(new GenericArrayTypeImpl(new GenericArrayTypeImpl(int.class)), nested);
        // A generic array over a class component is not equal to the Class object String[], even
        // though both describe the same array type.
        assertFalse(new GenericArrayTypeImpl(String.class).equals(String[].class));

        List<String> words = new ArrayList<>(List.of("b", "c", "a"));
        words.sort(ComparableComparator.ascending);
        assertEquals(List.of("a", "b", "c"), words);
        words.sort(ComparableComparator.ascending.reversed());
        assertEquals(List.of("c", "b", "a"), words);
        // Reversing descending returns the very same ascending instance rather than a new
        // comparator.
        assertSame(ComparableComparator.ascending, ComparableComparator.descending.reversed());

        // The lambda receives a boxed value, hence the cast to Double; halving 2.5 gives exactly
        // 1.25, so a zero delta is enough.
        DoubleFunctionAdapter half = new DoubleFunctionAdapter(value -> (Double) value / 2, (byte) 0);
        assertEquals(1.25, half.applyAsDouble(2.5), 0.0);
    }
}
