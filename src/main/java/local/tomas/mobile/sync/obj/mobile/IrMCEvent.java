/*
 * Wraps an event vCard whose display name is its SUMMARY attribute, converted to a String by the
 * inherited attribute lookup; no fallback from other fields applies.
 */
package local.tomas.mobile.sync.obj.mobile;

import local.tomas.mobile.sync.obj.ObjectConverterFactory;
import local.tomas.vcard.VCard;

/**
 * The IrMCEvent encapsulates a vCard event (calendar event)
 *
 */
public class IrMCEvent extends IrMCVCardObject {

  public IrMCEvent(VCard vCard,
      ObjectConverterFactory objectConverterFactory) {
    super(vCard, objectConverterFactory);
  }

  @Override
  public String getName() {
    return getAttribute("SUMMARY", String.class);
  }

}
