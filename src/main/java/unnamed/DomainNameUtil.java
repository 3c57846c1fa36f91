/*
 * Holds the encoded "xn--" prefix and two helpers for Punycode encoding: bias adaptation and
 * digit-to-character mapping.
 */
package unnamed;

public abstract class DomainNameUtil
{
   /**
    * Punycode ACE prefix: "xn--".
    */
   public static final ByteSequence acePrefix;

   static
   {
      // Initializes ByteSequence before the prefix is built.
      ByteSequence shared = ByteSequence.shared;
      acePrefix = Strings.encode( "xn--" );
   }

   // Punycode bias adaptation.
   public static int scaleDelta( int delta, boolean firstTime, int numPoints )
   {
      // Worked example: delta 1000, firstTime true, numPoints 1. Dividing by 700 gives 1, adding
      // 1/1 gives 2, and the loop is skipped. The result is 0 + 72/40 = 1.
      delta = ( firstTime ? delta / 700 : delta / 2 );
      delta += delta / numPoints;
      int factor = 0;

      while ( delta > 455 )
      {
         delta /= 35;
         factor += 36;
      }

      return factor + ( ( delta * 36 ) / ( delta + 38 ) );
   }

   public static int digitToChar( int value )
   {
      // Values 0 to 25 map to 'a' to 'z', and 26 to 35 map to '0' to '9' through +22; for example,
      // 27 gives 49, which is '1'.
      if ( value < 26 )
      {
         return value + 97;
      }
      if ( value < 36 )
      {
         return value + 22;
      }
      Checks.failWith( value, "unexpected digit: " );
      return 0;
   }

}
