package local.tomas.mobile.sync.obj.mobile;

import local.tomas.mobile.sync.obj.SyncObject;

/**
 * The IrMCSyncObject is the shared base class for all the
 * IrMC specific classes implementing SyncObject<br>
 * Please check SyncObject for documentation
 *
 */
public abstract class IrMCSyncObject implements SyncObject {

}
