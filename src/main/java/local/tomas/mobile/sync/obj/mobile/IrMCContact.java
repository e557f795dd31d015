/*
 * Wraps a contact vCard and builds a display name from its family name, given name and
 * organization.
 */
package local.tomas.mobile.sync.obj.mobile;

import local.tomas.mobile.sync.obj.ObjectConverterFactory;
import local.tomas.vcard.VCard;

/**
 * The IrMCContact encapsulates a vCard contact
 *
 */
public class IrMCContact extends IrMCVCardObject {

  public IrMCContact(VCard vCard,
      ObjectConverterFactory objectConverterFactory) {
    super(vCard, objectConverterFactory);
  }

  @Override
  public String getName() {
    String lastName = getAttribute("N.Family", String.class);
    String firstName = getAttribute("N.Given", String.class);
    String company = getAttribute("ORG", String.class);

    String name;
    // Family and given names join as "Doe, Jane"; either one alone stands as is.
    if (lastName != null) {
      if (firstName != null) {
        name = lastName + ", " + firstName;
      } else {
        name = lastName;
      }
    } else {
      name = firstName;
    }

    if (company != null) {
      // An organization "Acme" gives "Acme (Doe, Jane)", or just "Acme" when there is no person
      // name or it equals the organization.
      if (name != null && !name.equals(company)) {
        name = company + " (" + name + ")";
      } else {
        name = company;
      }
    } else {
      if (name == null) {
        name = "";
      }
    }

    return name;
  }

}
