/*
 * appendOptional returns the pipeline unchanged when the option is null. Otherwise it appends a
 * Wrapper that pairs the context with the option. defaultCodec is built once, when the class is
 * initialised.
 */
package unnamed;

public abstract class ProtoConstants
{
   public static final ByteCodec defaultCodec;

   public static final Pipeline appendOptional( Pipeline pipeline, Context2 context, Option optionOrNull )
   {
      if( optionOrNull == null )
      {
         return pipeline;
      }
      return pipeline.append( new Wrapper( context, optionOrNull ) );
   }

   static
   {
      defaultCodec = new ByteCodec( new ByteSource( (byte) 27 ), (byte) 0 );
   }
}
