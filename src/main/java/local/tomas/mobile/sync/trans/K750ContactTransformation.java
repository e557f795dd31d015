/*
 * Converts contacts between the device's attribute names and normalized field names. normalize
 * builds a display name, decides which address set to fill and copies each field into the
 * normalized object. denormalize reads them back into device attributes. The two directions share
 * the normalized mailingAddress value, which records whether the device's single address, fax and
 * email belong to the office or the home set. When isNew is false, normalize expects the target to
 * already hold the stored values, so it can keep a user-edited name and existing phone formatting.
 */
package local.tomas.mobile.sync.trans;

import java.util.Calendar;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.NormalizedSyncObject;
import local.tomas.mobile.sync.obj.ObjectNormalizer;
import local.tomas.mobile.sync.obj.SyncObject;

import org.apache.commons.lang.StringUtils;

/**
 * Maps this device's vCard-style contact attributes to normalized fields and back; the device's
 * single address, fax and email go to either the office or the home set.
 */
public class K750ContactTransformation implements ObjectNormalizer {

	@Override
	public void normalize(SyncObject source, NormalizedSyncObject target, boolean isNew)
		throws SyncException {
		String company = source.getAttribute("ORG", String.class);
		String lastName = source.getAttribute("N.Family", String.class);
		String firstName = source.getAttribute("N.Given", String.class);
		String city = source.getAttribute("ADR{home}.Locality", String.class);
		String country = source.getAttribute("ADR{home}.Country", String.class);
		String state = source.getAttribute("ADR{home}.State", String.class);
		String pcode = source.getAttribute("ADR{home}.Pcode", String.class);
		String street = source.getAttribute("ADR{home}.Street", String.class);
		boolean useCompany = false;
		// Display name rule, shared with the rebuild below: lastName "Smith", firstName "Ann" and
		// company "Acme" give "Acme (Smith, Ann)"; a name equal to the company gives just "Acme";
		// no names and no company give "".
		String name;				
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
			if (name != null && !name.equals(company)) {
				name = company + " (" + name + ")";
			} else {
				name = company;
			}
		} else if (name == null) {
			name = "";
		}
		if (!isNew) {
			// For existing objects the stored choice wins; only the exact value "office" routes to
			// the office set, while null or anything else routes to home.
			useCompany = "office".equals(target.getAttribute("mailingAddress", String.class));
			String tLastName = target.getAttribute("lastName", String.class);
			String tFirstName = target.getAttribute("firstName", String.class);
			String tCompany = target.getAttribute("company", String.class);
			String currentName = target.getName();
			// Rebuilds the name this method would have generated from the stored fields, before
			// they are overwritten below, so it can be compared with the stored name.
			String tName;
			if (tLastName != null) {
				if (tFirstName != null) {
					tName = tLastName + ", " + tFirstName;
				} else {
					tName = tLastName;
				}
			} else {
				tName = tFirstName;
			}
			if (tCompany != null) {
				if (tName != null && !tName.equals(tCompany)) {
					tName = tCompany + " (" + tName + ")";
				} else {
					tName = tCompany;
				}
			} else if (tName == null) {
				tName = "";
			}
			// only replace the name if it still matches the generated one
			if (StringUtils.equals(currentName, tName)) {
				target.setName(name);
			}
		} else {
			// A new contact goes to the office set only when it has a company, and the choice is
			// stored so later updates and denormalize use the same set.
			useCompany = company != null;
			if (useCompany) {
				target.setAttribute("mailingAddress", "office", String.class);
			} else {
				target.setAttribute("mailingAddress", "home", String.class);
			}
			target.setName(name);
		}
		// These are written whether the object is new or not, so a null from the device clears the
		// normalized field.
		target.setAttribute("lastName", lastName, String.class);
		target.setAttribute("firstName", firstName, String.class);
		target.setAttribute("title", source.getAttribute("TITLE", String.class), String.class);
		target.setAttribute("company", company, String.class);		
		// Phones go through normalizeTelephoneNumber so an update does not replace a stored number
		// that differs only in separators.
		normalizeTelephoneNumber(target, "office.phone", source.getAttribute("TEL{WORK}", String.class), isNew);
		normalizeTelephoneNumber(target, "home.phone", source.getAttribute("TEL{HOME}", String.class), isNew);
		normalizeTelephoneNumber(target, "mobile.phone", source.getAttribute("TEL{CELL}", String.class), isNew);
		normalizeTelephoneNumber(target, "pager", source.getAttribute("TEL{PAGER}", String.class), isNew);		
		// Only the chosen set is written; fields of the other set keep whatever they already hold.
		if (useCompany) {			
			normalizeTelephoneNumber(target, "office.fax", source.getAttribute("TEL{FAX}", String.class), isNew);
			target.setAttribute("office.city", city, String.class);
			target.setAttribute("office.country", country, String.class);
			target.setAttribute("office.state", state, String.class);
			target.setAttribute("office.street", street, String.class);
			target.setAttribute("office.postalCode", pcode, String.class);
			target.setAttribute("office.email", source.getAttribute("EMAIL{INTERNET}", String.class), String.class);
		} else {
			normalizeTelephoneNumber(target, "home.fax", source.getAttribute("TEL{FAX}", String.class), isNew);
			target.setAttribute("home.city", city, String.class);
			target.setAttribute("home.country", country, String.class);
			target.setAttribute("home.state", state, String.class);
			target.setAttribute("home.street", street, String.class);
			target.setAttribute("home.postalCode", pcode, String.class);
			target.setAttribute("home.email", source.getAttribute("EMAIL{INTERNET}", String.class), String.class);
		}
		target.setAttribute("webpage", source.getAttribute("URL", String.class), String.class);
		target.setAttribute("uid", source.getAttribute("UID", String.class), String.class);
		target.setAttribute("birthday", source.getAttribute("BDAY", Calendar.class), Calendar.class);			
		target.setAttribute("note", source.getAttribute("NOTE", String.class), String.class);		
	}
	
	@Override
	public void denormalize(NormalizedSyncObject source, SyncObject target, boolean isNew) 
		throws SyncException {
		String mailingAddress = source.getAttribute("mailingAddress", String.class);
		String company = source.getAttribute("company", String.class);
		String lastName = source.getAttribute("lastName", String.class);
		String firstName = source.getAttribute("firstName", String.class);
		// With no usable first or last name, the company is sent as the family name so the device
		// entry is not nameless; for example first null, last "" and company "Acme" give N.Family
		// "Acme".
		if ((firstName == null || "".equals(firstName)) && (lastName == null || "".equals(lastName))) {
			lastName = company;
		}
		target.setAttribute("N.Family", lastName, String.class);
		target.setAttribute("N.Given", firstName, String.class);
		target.setAttribute("ORG", company, String.class);
		target.setAttribute("TITLE", source.getAttribute("title", String.class), String.class);
		String addrPrefix;
		// mailingAddress "office" gives "office."; null falls back to the same company test
		// normalize uses for new contacts; any other value is used as the prefix as is.
		if (mailingAddress == null) {
			if (company != null) {
				addrPrefix = "office.";
			} else {
				addrPrefix = "home.";
			}
		} else {
			addrPrefix = mailingAddress + ".";
		}
		target.setAttribute("ADR{HOME}.Locality", source.getAttribute(addrPrefix + "city", String.class), String.class);
		target.setAttribute("ADR{HOME}.Country", source.getAttribute(addrPrefix + "country", String.class), String.class);
		target.setAttribute("ADR{HOME}.State", source.getAttribute(addrPrefix + "state", String.class), String.class);
		target.setAttribute("ADR{HOME}.Pcode", source.getAttribute(addrPrefix + "postalCode", String.class), String.class);
		target.setAttribute("ADR{HOME}.Street", source.getAttribute(addrPrefix + "street", String.class), String.class);
		// Phone, mobile and pager numbers map to fixed fields, while the fax, like the address,
		// follows the chosen prefix.
		target.setAttribute("TEL{WORK}", source.getAttribute("office.phone", String.class), String.class);
		target.setAttribute("TEL{HOME}", source.getAttribute("home.phone", String.class), String.class);
		target.setAttribute("TEL{CELL}", source.getAttribute("mobile.phone", String.class), String.class);
		target.setAttribute("TEL{PAGER}", source.getAttribute("pager", String.class), String.class);
		target.setAttribute("TEL{FAX}", source.getAttribute(addrPrefix + "fax", String.class), String.class);
		String email = source.getAttribute(addrPrefix + "email", String.class);
		// Falls back to the office email, then the home email, so the device gets an address even
		// when it is stored only in the other set.
		if (email == null) {
			email = source.getAttribute("office.email", String.class);
			if (email == null) {
				email = source.getAttribute("home.email", String.class);
			}
		}
		target.setAttribute("EMAIL{INTERNET}", email, String.class);
		target.setAttribute("URL", source.getAttribute("webpage", String.class), String.class);
		target.setAttribute("UID", source.getAttribute("uid", String.class), String.class);
		target.setAttribute("BDAY", source.getAttribute("birthday", Calendar.class), Calendar.class);
		target.setAttribute("NOTE", source.getAttribute("note", String.class), String.class);
	}

	/**
	 * Writes phone unless the object is not new and the stored number, with spaces, hyphens,
	 * parentheses and slashes removed, equals the incoming value exactly. For example a stored
	 * "(555) 123-4567" reduces to "5551234567" and is kept when the device sends "5551234567". A
	 * null incoming phone never equals the stripped value, so it clears a stored number.
	 */
	private void normalizeTelephoneNumber(SyncObject target, String targetName, String phone, boolean isNew) {
		boolean usePhone;
		if (isNew) {
			usePhone = true;
		} else {
			String oldPhone = target.getAttribute(targetName, String.class);
			if (oldPhone == null) {
				usePhone = true;
			} else {
				// keep the existing formatting if only separators differ
				usePhone = !oldPhone.replaceAll("[- ()/]", "").equals(phone);
			}
		}
		if (usePhone) {
			target.setAttribute(targetName, phone, String.class);
		}
	}

}
