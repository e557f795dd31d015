package local.tomas.mobile.sync.obj.mobile;

import local.tomas.vcard.VCard;
import local.tomas.vcard.VType;

/**
 * The IrMCEventStore implements the IrMCSyncStore for the vCard event.
 *
 */
public class IrMCEventStore extends IrMCVCardStore {

  /**
   * This type is handed to IrMCConnection when the store first connects.
   */
  @Override
  protected VType getStoreType() {
    return VType.EVENT;
  }

  @Override
  protected IrMCSyncObject createObject(final VCard vCard) {
    return new IrMCEvent(vCard, getObjectConverterFactory());
  }

}
