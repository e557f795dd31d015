package local.tomas.mobile.sync.synchronizer.conflicthandler;

import local.tomas.mobile.sync.obj.SyncObject;

/**
 * Vzdy nadradi mobilni objekt nad desktopovym.
 */
public class MobilePriorityHandler extends ConflictHandlerBase
{
   /**
    * Returns the constant 2 for every pair, without reading either object; DesktopPriorityHandler
    * returns 1 instead.
    */
   @Override
   public int resolve(SyncObject desktopObj, SyncObject mobileObj)
   {
      return 2;
   }
}
