/*
 * Makes the inherited IrMC connection use the contact VType and wraps each vCard given to
 * createObject as an IrMCContact with the store's converter factory.
 */
package local.tomas.mobile.sync.obj.mobile;

import local.tomas.vcard.VCard;
import local.tomas.vcard.VType;

/**
 * The IrMCContactStore is an IrMC based sync store.
 *
 */
public class IrMCContactStore extends IrMCVCardStore {

  @Override
  protected VType getStoreType() {
    return VType.CONTACT;
  }

  @Override
  protected IrMCSyncObject createObject(final VCard vCard) {
    return new IrMCContact(vCard, getObjectConverterFactory());
  }

}
