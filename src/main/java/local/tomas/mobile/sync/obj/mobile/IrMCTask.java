package local.tomas.mobile.sync.obj.mobile;

import local.tomas.mobile.sync.obj.ObjectConverterFactory;
import local.tomas.vcard.VCard;

/**
 * The IrMCTask is a vCard object for the vCard TASK type
 *
 */
public class IrMCTask extends IrMCVCardObject {

  public IrMCTask(VCard vCard,
      ObjectConverterFactory objectConverterFactory) {
    super(vCard, objectConverterFactory);
  }

  /**
   * A task is shown by its SUMMARY. The result may be null when the vCard lacks one.
   */
  @Override
  public String getName() {
    return getAttribute("SUMMARY", String.class);
  }

}
