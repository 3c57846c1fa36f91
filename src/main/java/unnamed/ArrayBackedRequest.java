/*
 * A RequestBase built from a source and an array of parts, adding nothing.
 */
package unnamed;

public final class ArrayBackedRequest extends RequestBase {
   public ArrayBackedRequest(RequestSource numChunks, RequestPart[] noEmptyChunks) {
      super(numChunks, noEmptyChunks);
   }
}
