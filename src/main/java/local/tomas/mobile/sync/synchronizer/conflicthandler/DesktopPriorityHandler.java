package local.tomas.mobile.sync.synchronizer.conflicthandler;

import local.tomas.mobile.sync.obj.SyncObject;

/**
 * Vzdy nadradi desktopovy objekt nad mobilnim zarizenim.
 */
public class DesktopPriorityHandler extends ConflictHandlerBase
{
   /**
    * Returns the constant 1 for every pair, without reading either object; MobilePriorityHandler
    * returns 2 instead.
    */
   @Override
   public int resolve(SyncObject desktopObj, SyncObject mobileObj)
   {
      return 1;
   }
}
