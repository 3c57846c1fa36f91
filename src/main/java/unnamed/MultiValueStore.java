/*
 * Keeps a single backing object whose type is fixed by the constructor: a LinkedHashMap, a Preset,
 * an ArrayList, or an Unsafe. Each method casts backing to the type it needs. Name-to-list methods
 * need the map, addNode and align need the list, and hasUnsafeAccess needs an Unsafe or null. With
 * any other backing the cast throws ClassCastException. In the map, each name points to a mutable
 * List of non-null strings, which getOrCreateList creates on first use. Subclasses supply the
 * abstract offset-based accessors.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sun.misc.Unsafe;

public abstract class MultiValueStore implements MultiValueMap {

   public void checkKey( String key )
   {
      // The only check here is non-null: getClass throws NullPointerException on a null key.
      key.getClass();
   }

   // Checks that the Unsafe instance exposes the accessors used by this store.
   public boolean hasUnsafeAccess()
   {

      // backing must be null or an Unsafe here; a map or list backing fails on this cast.
      final Unsafe unsafe = (Unsafe) this.backing;
      if ( unsafe == null ) { return false; }

      // getMethod finds public methods only. Any throwable, such as NoSuchMethodException, is
      // reported and turned into false.
      try
      {
         Class unsafeCls = unsafe.getClass();

         unsafeCls.getMethod( "objectFieldOffset", new Class[]{ Field.class } );
         unsafeCls.getMethod( "arrayBaseOffset", new Class[]{ Class.class } );
         unsafeCls.getMethod( "arrayIndexScale", new Class[]{ Class.class } );

         unsafeCls.getMethod( "getInt", new Class[]{ Object.class, long.class } );
         unsafeCls.getMethod( "putInt", new Class[]{ Object.class, long.class, int.class } );

         unsafeCls.getMethod( "getLong", new Class[]{ Object.class, long.class } );
         unsafeCls.getMethod( "putLong", new Class[]{ Object.class, long.class, long.class } );

         unsafeCls.getMethod( "getObject", new Class[]{ Object.class, long.class } );
         unsafeCls.getMethod( "putObject", new Class[]{ Object.class, long.class, Object.class } );
         return true;
      }
      catch ( Throwable e )
      {

         Diagnostics.report( e );
         return false;
      }
   }

   public void clearAll()
   {
      ( (Map) this.backing ).clear();
   }

   public void addValue( String name, String value )
   {
      // A null name or value throws before getOrCreateList, so a rejected add never leaves an
      // empty list behind.
      name.getClass();
      value.getClass();
      requireNonNullString( value );
      getOrCreateList( name ).add( value );
   }

   @Override
   public void putAll( String name, Iterable values )
   {
      name.getClass();
      values.getClass();
      // The list is created before the values are checked. A null element therefore adds no values
      // but can leave a new, empty list under name.
      List aggregate = getOrCreateList( name );

      for ( String value : (Iterable<String>) values )
      {
         requireNonNullString( value );
      }
      MutableCollections.addAll( aggregate, values );
   }

   public void addIfMatch( int depth, Object matcher, SourceInfo markDependent, Object targetPath )
   {
      // A node is added only when matcher is Sentinel.VALUE. depth and markDependent pass through
      // unchanged, while targetPath is dropped and the path is stored as null.
      if ( !Equality.same( matcher, Sentinel.VALUE ) )
      {
         return;
      }

      addNode( depth, markDependent, null );
   }

   public void addNode( int depth, SourceInfo markDependent, Object path )
   {
      Node node = new Node( depth, markDependent, path );
      // backing must be the ArrayList made by the constructor's default branch.
      ArrayList tails = (ArrayList) this.backing;
      tails.add( node );
   }

   // Searches the source tree for the target, recording a node for each level on the path to it.
   public boolean align( int levelLimit, SourceInfo instant, Object targetPath )
   {
      // Depth-first search. Any SourceInfo without a children list counts as found and records a
      // node at levelLimit with a null path. A SourceLeaf matches only by identity with
      // targetPath. After a successful recursion, each level adds its own node after the deeper
      // ones, so the list runs innermost first. Example: for root → A → target, A's node goes in
      // first and root's node second.
      final ArrayList children = instant.children;
      if ( children == null )
      {
         addNode( levelLimit, instant, null );
         return true;
      }

      final int childCount = children.size();
      for ( int index = 0; index < childCount; index++ )
      {
         final Object child = children.get( index );
         if ( child instanceof SourceLeaf )
         {
            if ( child == targetPath )
            {
               addNode( 0, instant, child );
               return true;
            }
         }
         else
         {
            if ( !( child instanceof SourceInfo ) )
            {
               // A child that is neither SourceLeaf nor SourceInfo is passed to Errors.unexpected
               // and stops the search with false.
               Errors.unexpected( child, "Unexpected child source info " );
               return false;
            }

            if ( align( levelLimit, (SourceInfo) child, targetPath ) )
            {
               addNode( 0, instant, child );
               return true;
            }
         }
      }

      return false;
   }

   public void requireNonNullString( String value )
   {
      value.getClass();
   }

   @Override
   public Set entries()
   {
      // The wrapper is a read-only view of the live entry set, so later adds show through it, but
      // it cannot change the map.
      Set s = ( (Map) this.backing ).entrySet();
      s.getClass();
      Set s2 = Collections.unmodifiableSet( s );
      s2.getClass();
      return s2;
   }

   public void register( Registrar registrar )
   {
      registrar.getClass();
      registrar.accept( new Action( this, (byte) 15 ) );
   }

   public List getOrCreateList( String key )
   {
      // A null key finds no list, then fails in checkKey before anything is put.
      List list = (List) ( (Map) this.backing ).get( key );
      if ( list == null ) {

         list = new ArrayList();
         this.checkKey( key );
         ( (Map) this.backing ).put( key, list );
      }

      return list;
   }

   public String getFirst( String key )
   {
      final List list = getList( key );
      if ( list != null )
      {
         // A key with no list returns null without creating one; getList never creates lists.
         return (String) Lists.firstOrNull( list );
      }
      return null;
   }

   public List getList( String key )
   {
      key.getClass();
      return (List) ( (Map) this.backing ).get( key );
   }

   public final Object backing;

   /**
    * Kind 1 gives a LinkedHashMap (names in insertion order), 2 a Preset with default values, and anything else the ArrayList
    * that addNode appends to.
    */
   public MultiValueStore( byte kind )
   {
      switch ( kind )
      {
         case 1:
            backing = new java.util.LinkedHashMap();
            return;
         case 2:
         {
            Preset preset = new Preset();
            preset.first = Preset.DEFAULT_FIRST;
            preset.second = Preset.DEFAULT_SECOND;
            preset.third = Preset.DEFAULT_THIRD;
            backing = preset;
            return;
         }
         default:
            backing = new ArrayList();
            return;
      }
   }

   /**
    * A null Unsafe is allowed here; hasUnsafeAccess then returns false.
    */
   public MultiValueStore( Unsafe theUnsafe )
   {
      this.backing = theUnsafe;
   }

   public abstract void release();

   public abstract double getDouble( long offset, Object target );

   public abstract void putBoolean( Object target, long offset, boolean value );

   public abstract void putDouble( Object target, long offset, double value );

   public abstract void putByte( Object target, long offset, byte value );

   public abstract void putFloat( Object target, long offset, float value );

   public abstract float getFloat( long offset, Object target );

   public abstract Function createAccessor( Spec spec );

   public abstract void setSink( Sink sink );

   public abstract void reset();

   public abstract boolean getBoolean( long offset, Object target );

   public abstract void setSpec( Spec spec );

   public abstract boolean isReady();

}
