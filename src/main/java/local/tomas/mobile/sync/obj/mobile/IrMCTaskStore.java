package local.tomas.mobile.sync.obj.mobile;

import local.tomas.vcard.VCard;
import local.tomas.vcard.VType;

/**
 * The IrMCTaskStore implements IrMCSyncStore for tasks in vCard format<br>
 * Please check SyncStore for documentation
 *
 */
public class IrMCTaskStore extends IrMCVCardStore {

  @Override
  protected VType getStoreType() {
    return VType.TASK;
  }

  /**
   * Each vCard read for this store is wrapped as a task, using this store's converter factory.
   */
  @Override
  protected IrMCSyncObject createObject(final VCard vCard) {
    return new IrMCTask(vCard, getObjectConverterFactory());
  }

}
