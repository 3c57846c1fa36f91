/*
 * Encodes and decodes int[] values with IntCodec's descriptor. Writing sends each element with its
 * index. Decoding appends each value read into an IntArrayBuilder, and build turns that builder
 * into the final array.
 */
package unnamed;

public final class IntArrayCodec extends PrimitiveArrayCodec {
   public static final IntArrayCodec INSTANCE = new IntArrayCodec(IntCodec.INSTANCE);

   @Override
   public final Object toBuilder(Object array) {
      int[] values = (int[])array;
      values.getClass();
      IntArrayBuilder builder = new IntArrayBuilder();
      // The given array becomes the builder's buffer, with position at its end, so decoded values
      // are appended after the existing elements.
      builder.buffer = values;
      builder.position = values.length;
      builder.ensureCapacity(10);
      return builder;
   }

   @Override
   public final int length(Object array) {
      int[] values = (int[])array;
      values.getClass();
      return values.length;
   }

   @Override
   public final void writeArray(Writer encoder, Object array, int length) {
      int[] values = (int[])array;
      encoder.getClass();
      values.getClass();
      for (int index = 0; index < length; index++) {
         // Only the first length elements are written. A length larger than the array throws
         // ArrayIndexOutOfBoundsException.
         encoder.writeInt(index, values[index], this.descriptor);
      }
   }

   @Override
   public final void writeValue(Reader decoder, int index, Object builder) {
      IntArrayBuilder target = (IntArrayBuilder)builder;
      target.getClass();
      int value = decoder.readInt(descriptor, index);
      ArrayBuilders.ensureCapacity(target);
      // The value always goes at the builder's current position; index is used only for the read.
      target.buffer[target.position++] = value;
   }

   @Override
   public final Object emptyArray() {
      return new int[0];
   }

   @Override
   public final Object build(Object builder) {
      return ((IntArrayBuilder)builder).build();
   }

   public IntArrayCodec(Configuration config) {
      super(config);
   }

}
