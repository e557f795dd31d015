package local.tomas.mobile.sync.synchronizer.conflicthandler;

import local.tomas.mobile.sync.obj.SyncObject;

/**
 * Vzdy nadradi mobilni objekt nad desktopovym.
 */
public class MobilePriorityHandler extends ConflictHandlerBase
{
   /**
    * Returns USE_MOBILE for every pair, without reading either object; DesktopPriorityHandler
    * returns USE_DESKTOP instead.
    */
   @Override
   public int resolve(SyncObject desktopObj, SyncObject mobileObj)
   {
      return USE_MOBILE;
   }
}
