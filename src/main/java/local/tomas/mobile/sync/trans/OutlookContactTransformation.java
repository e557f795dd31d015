/*
 * Maps contact attributes in both directions between desktop-side field names and the normalized
 * contact model, as an ObjectNormalizer. normalize copies the name, personal fields, three address
 * groups, phones, e-mail addresses, web page, account, birthday and body into normalized names.
 * denormalize writes the same set back under the desktop names. Address groups pass through a pair
 * of prefix helpers that join a source prefix and a target prefix to fixed suffixes. The only
 * state is a pair of mailing-address category tables built in the constructor and only read
 * afterwards.
 */
package local.tomas.mobile.sync.trans;

import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.NormalizedSyncObject;
import local.tomas.mobile.sync.obj.ObjectNormalizer;
import local.tomas.mobile.sync.obj.SyncObject;

public class OutlookContactTransformation implements ObjectNormalizer {
    /**
     * Maps the desktop category code to its normalized name: 1 is home, 2 is office and 3 is
     * other.
     */
    private final Map<Integer, String> addressCategoryDecode;

    private final Map<String, Integer> addressCategoryEncode;

    public OutlookContactTransformation() {
        addressCategoryDecode = new HashMap<Integer, String>();
        addressCategoryDecode.put(2, "office");
        addressCategoryDecode.put(1, "home");
        addressCategoryDecode.put(3, "other");
        addressCategoryEncode = new HashMap<String, Integer>();
        // The reverse table is built from the decode table, so the two stay exact inverses.
        for (Map.Entry<Integer,String> e : addressCategoryDecode.entrySet())
            addressCategoryEncode.put(e.getValue(), e.getKey());
    }
    
    public void normalize(SyncObject source, NormalizedSyncObject target,
            boolean isNew) throws SyncException {

        target.setName(source.getName());

        // An absent code, or one outside 1 to 3, yields null for "mailingAddress".
        String mailingAddress = addressCategoryDecode.get(source.getAttribute("selectedMailingAddress", Integer.class));
        target.setAttribute("mailingAddress", mailingAddress, String.class);
        String company = source.getAttribute("companyName", String.class);
        String lastName = source.getAttribute("lastName", String.class);
        String firstName = source.getAttribute("firstName", String.class);
        target.setAttribute("lastName", lastName, String.class);
        target.setAttribute("firstName", firstName, String.class);
        target.setAttribute("company", company, String.class);
        target.setAttribute("title", source.getAttribute("title", String.class), String.class);
        // Desktop "business" fields become the "office." group, so "businessAddressCity" is read
        // into "office.city".
        normalizeAddress(source, "business", target, "office.");
        normalizeAddress(source, "home", target, "home.");
        normalizeAddress(source, "other", target, "other.");
        target.setAttribute("mobile.phone", source.getAttribute("mobileTelephoneNumber", String.class), String.class);
        target.setAttribute("pager", source.getAttribute("pagerNumber", String.class), String.class);
        // email1 is paired with the office address and email2 with home. denormalize uses the same
        // pairing in reverse.
        target.setAttribute("office.email", source.getAttribute("email1Address", String.class), String.class);
        target.setAttribute("home.email", source.getAttribute("email2Address", String.class), String.class);
        target.setAttribute("webpage", source.getAttribute("webPage", String.class), String.class);
        
        // The desktop "account" field carries the normalized "uid".
        target.setAttribute("uid", source.getAttribute("account", String.class), String.class);
        
        // Date here is java.sql.Date. It is converted to a Calendar in the default time zone with
        // the same instant, and a missing birthday stays null.
        Date birthday = source.getAttribute("birthday", Date.class);
        Calendar calBirthday = null;
        if (birthday!=null) {
            calBirthday = Calendar.getInstance();
            calBirthday.setTime(birthday);
        }
        target.setAttribute("birthday", calBirthday, Calendar.class);
        target.setAttribute("note", source.getAttribute("body", String.class), String.class);
    }

    private void normalizeAddress(SyncObject source, String sourcePrefix,
            NormalizedSyncObject target, String targetPrefix) {
        // Each line joins a prefix with a suffix on both sides, so "home" + "AddressPostalCode" is
        // copied to "home." + "postalCode".
        target.setAttribute(targetPrefix + "city", source.getAttribute(sourcePrefix + "AddressCity", String.class), String.class);
        target.setAttribute(targetPrefix + "country", source.getAttribute(sourcePrefix + "AddressCountry", String.class), String.class);
        target.setAttribute(targetPrefix + "state", source.getAttribute(sourcePrefix + "AddressState", String.class), String.class);
        target.setAttribute(targetPrefix + "postalCode", source.getAttribute(sourcePrefix + "AddressPostalCode", String.class), String.class);
        target.setAttribute(targetPrefix + "street", source.getAttribute(sourcePrefix + "AddressStreet", String.class), String.class);
        target.setAttribute(targetPrefix + "pobox", source.getAttribute(sourcePrefix + "AddressPostOfficeBox", String.class), String.class);
        target.setAttribute(targetPrefix + "phone", source.getAttribute(sourcePrefix + "TelephoneNumber", String.class), String.class);
        target.setAttribute(targetPrefix + "fax", source.getAttribute(sourcePrefix + "FaxNumber", String.class), String.class);
    }

    public void denormalize(NormalizedSyncObject source, SyncObject target,
            boolean isNew) throws SyncException {
        // The normalized name is written to "fileAs".
        target.setAttribute("fileAs", source.getName(), String.class);
        String company = source.getAttribute("company", String.class);
        String lastName = source.getAttribute("lastName", String.class);
        String firstName = source.getAttribute("firstName", String.class);
        target.setAttribute("lastName", lastName, String.class);
        target.setAttribute("firstName", firstName, String.class);
        target.setAttribute("title", source.getAttribute("title", String.class), String.class);
        target.setAttribute("companyName", company, String.class);
        String mailingAddress = source.getAttribute("mailingAddress", String.class);
        Integer olMailingAddress;
        // A missing category and an unknown category name both become code 0.
        if (mailingAddress==null) {
            olMailingAddress = 0;
        } else {
            olMailingAddress = addressCategoryEncode.get(mailingAddress);
            if (olMailingAddress==null)
                olMailingAddress=0;
        }
        // Code 0 is written only for new items. An existing item therefore keeps its current
        // selected mailing address when the normalized contact has no known category.
        if (isNew || olMailingAddress!=0)
            target.setAttribute("selectedMailingAddress", olMailingAddress, Integer.class);
        denormalizeAddress(source, "office.", target, "business");
        denormalizeAddress(source, "home.", target, "home");
        denormalizeAddress(source, "other.", target, "other");
        target.setAttribute("mobileTelephoneNumber", source.getAttribute("mobile.phone", String.class), String.class);
        target.setAttribute("pagerNumber", source.getAttribute("pager", String.class), String.class);
        target.setAttribute("email1Address", source.getAttribute("office.email", String.class), String.class);
        target.setAttribute("email2Address", source.getAttribute("home.email", String.class), String.class);
        target.setAttribute("webPage", source.getAttribute("webpage", String.class), String.class);
        
        target.setAttribute("account", source.getAttribute("uid", String.class), String.class);
        
        Calendar birthday = source.getAttribute("birthday", Calendar.class);
        Date dtBirthday = null;
        // Converts to a java.sql.Date with the same millisecond instant. A missing birthday writes
        // null.
        if (birthday != null)
            dtBirthday = new Date(birthday.getTime().getTime());
        target.setAttribute("birthday", dtBirthday, Date.class);
        target.setAttribute("body", source.getAttribute("note", String.class), String.class);
    }
    
    /**
     * Mirrors normalizeAddress with each suffix pair reversed, so the eight fields of each address
     * group round-trip between the two sides.
     */
    private void denormalizeAddress(NormalizedSyncObject source, String sourcePrefix,
            SyncObject target, String targetPrefix)
    {
        target.setAttribute(targetPrefix + "AddressCity", source.getAttribute(sourcePrefix + "city", String.class), String.class);
        target.setAttribute(targetPrefix + "AddressCountry", source.getAttribute(sourcePrefix + "country", String.class), String.class);
        target.setAttribute(targetPrefix + "AddressState", source.getAttribute(sourcePrefix + "state", String.class), String.class);
        target.setAttribute(targetPrefix + "AddressPostalCode", source.getAttribute(sourcePrefix + "postalCode", String.class), String.class);
        target.setAttribute(targetPrefix + "AddressStreet", source.getAttribute(sourcePrefix + "street", String.class), String.class);
        target.setAttribute(targetPrefix + "AddressPostOfficeBox", source.getAttribute(sourcePrefix + "pobox", String.class), String.class);
        target.setAttribute(targetPrefix + "TelephoneNumber", source.getAttribute(sourcePrefix + "phone", String.class), String.class);
        target.setAttribute(targetPrefix + "FaxNumber", source.getAttribute(sourcePrefix + "fax", String.class), String.class);
    }

}
