/*
 * Stores a submitted result, marks the state flags, then passes this object to its owner's resume
 * and returns whatever that call returns.
 */
package unnamed;

public final class DeferredResult
extends AbstractRequest
{
   public final Resumable owner;
   public Object value;
   public int state;

   @Override
   public final Object submit( Object result )
   {
      this.value = result;
      // Sets the high bit of the state flags before resuming.
      int flags = this.state;
      int newFlags = flags | 0x80000000;
      this.state = newFlags;
      // The owner gets this instance, so it can read the stored value and the flagged state.
      return this.owner.resume( this );
   }

   public DeferredResult( Resumable owner, AbstractRequest request )
   {
      super( request );
      this.owner = owner;
   }
}
