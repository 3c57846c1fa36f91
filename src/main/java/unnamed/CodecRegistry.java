/*
 * Builds one static lookup table, codecsByClass, from class references to codec singletons. Scalar
 * primitives are keyed by their primitive TYPE objects, while arrays, Kotlin unsigned types, Unit
 * and Void are keyed by their classes. Duration, the unsigned array types, Uuid and Instant each
 * sit in their own try block. A type that cannot be loaded is therefore left out without stopping
 * the other registrations. The table is published only once, through map.build(), after every
 * attempt has run.
 */
package unnamed;

import kotlin.UByte;
import kotlin.UByteArray;
import kotlin.UInt;
import kotlin.UIntArray;
import kotlin.ULong;
import kotlin.ULongArray;
import kotlin.Unit;
import kotlin.UShort;
import kotlin.UShortArray;
import kotlin.time.Duration;
import kotlin.time.Instant;
import kotlin.uuid.Uuid;

public abstract class CodecRegistry {
   /**
    * Keys for scalars are the primitive classes, such as Character.TYPE for char. A lookup with a
    * boxed class like Character.class does not reach CharCodec.
    */
   public static final ClassMap codecsByClass;

   static {
      ClassMap map = new ClassMap(8);
      map.put(ClassRefs.of(String.class), StringCodec.INSTANCE);
      map.put(ClassRefs.of(Character.TYPE), CharCodec.INSTANCE);
      map.put(ClassRefs.of(char[].class), CharArrayCodec.INSTANCE);
      map.put(ClassRefs.of(Double.TYPE), DoubleCodec.INSTANCE);
      map.put(ClassRefs.of(double[].class), DoubleArrayCodec.INSTANCE);
      map.put(ClassRefs.of(Float.TYPE), FloatCodec.INSTANCE);
      map.put(ClassRefs.of(float[].class), FloatArrayCodec.INSTANCE);
      map.put(ClassRefs.of(Long.TYPE), LongCodec.INSTANCE);
      map.put(ClassRefs.of(long[].class), LongArrayCodec.INSTANCE);
      map.put(ClassRefs.of(ULong.class), ULongCodec.INSTANCE);
      map.put(ClassRefs.of(Integer.TYPE), IntCodec.INSTANCE);
      map.put(ClassRefs.of(int[].class), IntArrayCodec.INSTANCE);
      map.put(ClassRefs.of(UInt.class), UIntCodec.INSTANCE);
      map.put(ClassRefs.of(Short.TYPE), ShortCodec.INSTANCE);
      map.put(ClassRefs.of(short[].class), ShortArrayCodec.INSTANCE);
      map.put(ClassRefs.of(UShort.class), UShortCodec.INSTANCE);
      map.put(ClassRefs.of(Byte.TYPE), ByteValueCodec.INSTANCE);
      map.put(ClassRefs.of(byte[].class), ByteArrayCodec.INSTANCE);
      map.put(ClassRefs.of(UByte.class), UByteCodec.INSTANCE);
      map.put(ClassRefs.of(Boolean.TYPE), BooleanCodec.INSTANCE);
      map.put(ClassRefs.of(boolean[].class), BooleanArrayCodec.INSTANCE);
      map.put(ClassRefs.of(Unit.class), UnitCodec.INSTANCE);
      // Void.class is the key under which NothingCodec is found.
      map.put(ClassRefs.of(Void.class), NothingCodec.INSTANCE);

      // The optional types below are registered only when they can be loaded.
      try {
         // Java rejects a catch of a checked exception that its try body cannot throw. This
         // unreachable throw makes the ClassNotFoundException clause legal next to
         // NoClassDefFoundError.
         if (false) {
            throw (ClassNotFoundException) null;
         }
         ClassRef durationRef = ClassRefs.of(Duration.class);
         // Reading Duration.Companion forces the Duration class to load inside the try. A missing
         // class then fails here, before DurationCodec is put.
         Duration.Companion shared = Duration.Companion;
         map.put(durationRef, DurationCodec.INSTANCE);
      } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
      }

      // A failed load in this block or any later block leaves the entries already put in place,
      // and the next block still runs.
      try {
         if (false) {
            throw (ClassNotFoundException) null;
         }
         map.put(ClassRefs.of(ULongArray.class), ULongArrayCodec.INSTANCE);
      } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
      }

      try {
         if (false) {
            throw (ClassNotFoundException) null;
         }
         map.put(ClassRefs.of(UIntArray.class), UIntArrayCodec.INSTANCE);
      } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
      }

      try {
         if (false) {
            throw (ClassNotFoundException) null;
         }
         map.put(ClassRefs.of(UShortArray.class), UShortArrayCodec.INSTANCE);
      } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
      }

      try {
         if (false) {
            throw (ClassNotFoundException) null;
         }
         map.put(ClassRefs.of(UByteArray.class), UByteArrayCodec.INSTANCE);
      } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
      }

      try {
         if (false) {
            throw (ClassNotFoundException) null;
         }
         map.put(ClassRefs.of(Uuid.class), UuidCodec.INSTANCE);
      } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
      }

      try {
         if (false) {
            throw (ClassNotFoundException) null;
         }
         ClassRef instantRef = ClassRefs.of(Instant.class);
         // As with Duration, touching Instant.Companion loads the class inside the try.
         Instant.Companion shared = Instant.Companion;
         map.put(instantRef, InstantCodec.INSTANCE);
      } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
      }

      // codecsByClass is assigned only here, so the field is set once, with whichever optional
      // types loaded.
      codecsByClass = map.build();
   }

}
