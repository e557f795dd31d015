package local.tomas.mobile.sync.synchronizer.conflicthandler;

import local.tomas.mobile.sync.obj.SyncObject;

/**
 * Vzdy nadradi desktopovy objekt nad mobilnim zarizenim.
 */
public class DesktopPriorityHandler extends ConflictHandlerBase
{
   /**
    * Returns USE_DESKTOP for every pair, without reading either object; MobilePriorityHandler
    * returns USE_MOBILE instead.
    */
   @Override
   public int resolve(SyncObject desktopObj, SyncObject mobileObj)
   {
      return USE_DESKTOP;
   }
}
