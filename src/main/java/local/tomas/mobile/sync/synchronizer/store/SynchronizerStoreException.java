/*
 * Failure raised by SynchronizerStore operations. Being a SyncException, it is caught wherever
 * SyncException is, and its constructors just pass the message and cause to the parent.
 */
package local.tomas.mobile.sync.synchronizer.store;

import local.tomas.mobile.sync.SyncException;

public class SynchronizerStoreException extends SyncException
{
   private static final long serialVersionUID = 1L;

   public SynchronizerStoreException()
   {
      super();
   }

   public SynchronizerStoreException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public SynchronizerStoreException(String message)
   {
      super(message);
   }

   public SynchronizerStoreException(Throwable cause)
   {
      super(cause);
   }
}
