/*
 * Base for conflict handlers: configure accepts any DOM node and ignores it, so subclasses need
 * only implement resolve, which picks the winning object.
 */
package local.tomas.mobile.sync.synchronizer.conflicthandler;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.mobile.sync.synchronizer.ConflictHandler;

import org.w3c.dom.Node;

public abstract class ConflictHandlerBase implements ConflictHandler
{
   public void configure(Node params) throws SyncException
   {
      // do nothing
   }

   @Override
   abstract public int resolve(SyncObject desktopObj, SyncObject mobileObj);
}
