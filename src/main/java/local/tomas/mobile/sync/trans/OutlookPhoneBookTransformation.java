/*
 * Maps contact names and phone numbers between Outlook and the normalized form. afterPropertiesSet
 * turns the prefix settings into two ordered lists of regex rules. It has to run after the setters
 * and before any conversion, since both lists start empty and the setters do not rebuild them.
 * denormalize sends normalized numbers through the forward rules: drop separators, turn "+" into
 * the international prefix, turn the own country code into the area code prefix, drop the own area
 * code, and prepend the system prefix. normalize undoes this with the reverse rules. Names are cut
 * to maxNameLength on the way out. On the way in, a cut name does not overwrite the longer stored
 * name it came from.
 */
package local.tomas.mobile.sync.trans;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.NormalizedSyncObject;
import local.tomas.mobile.sync.obj.ObjectNormalizer;
import local.tomas.mobile.sync.obj.SyncObject;

/**
 * Normalizes and denormalizes a phone book entry for Outlook
 *
 */
public class OutlookPhoneBookTransformation implements ObjectNormalizer {

	/**
	 * A regex substitution that applies only when the condition matches at the start of the string
	 * with the result condval. Only the first occurrence of pattern is replaced. The replacement text
	 * follows Matcher rules, so "$" and "\" in it are special.
	 */
	private static class Replacement {
		/**
		 * Tested with lookingAt, so it must match at the start of the string but need not cover
		 * all of it.
		 */
		protected final Pattern condition;
		/**
		 * false inverts the test: the substitution then applies only when the condition does not
		 * match.
		 */
		protected final boolean condval;
		protected final Pattern pattern;
		protected final String replacement;
		public Replacement(String condition, boolean condval, String pattern, String replacement) {
			this.condition = Pattern.compile(condition);
			this.condval = condval;
			this.pattern = Pattern.compile(pattern);
			this.replacement = replacement;
		}
		public Replacement(String condition, String pattern, String replacement) {
			this(condition, true, pattern, replacement);
		}
		public Replacement(String pattern, String replacement) {
			this.condition = null;
			this.condval = true;
			this.pattern = Pattern.compile(pattern);
			this.replacement = replacement;
		}
		public String apply(String str) {
			if (condition == null || condition.matcher(str).lookingAt() == condval) {
				return pattern.matcher(str).replaceFirst(replacement);
			} else {
				return str;
			}
		}
	}
	
	private static class GlobalReplacement extends Replacement {
		public GlobalReplacement(String condition, boolean condval,
				String pattern, String replacement) {
			super(condition, condval, pattern, replacement);
		}
		public GlobalReplacement(String condition, String pattern,
				String replacement) {
			super(condition, pattern, replacement);
		}
		public GlobalReplacement(String pattern, String replacement) {
			super(pattern, replacement);
		}
		@Override
		public String apply(String str) {
			if (condition == null || condition.matcher(str).lookingAt() == condval) {
				return pattern.matcher(str).replaceAll(replacement);
			} else {
				return str;
			}
		}
	}
	
	/**
	 * Removes every hyphen, space, parenthesis and slash, e.g. "(030) 123-45" becomes "03012345".
	 */
	private Replacement structuringChars = new GlobalReplacement("[\\- \\(\\)/]", "");
	/**
	 * Built by afterPropertiesSet; null when there is no system prefix.
	 */
	private Pattern systemPrefixPattern = null;
	/**
	 * The empty string means no system prefix; it is compared with "" rather than null.
	 */
	private String systemPrefix = "";
	private String internationalPrefix = null;
	private String countryCode = null;
	private String areaCode = null;
	private String areaCodePrefix = "0";
	/**
	 * 0 turns truncation off.
	 */
	private int maxNameLength = 0; 
	/**
	 * Applied in list order, each rule seeing the previous rule's output.
	 */
	private List<Replacement> replacements = new ArrayList<Replacement>();
	private List<Replacement> reverseReplacements = new ArrayList<Replacement>();

	/**
	 * @return the areaCode
	 */
	public String getAreaCode() {
		return areaCode;
	}

	/**
	 * @param areaCode the areaCode to set
	 */
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	/**
	 * @return the countryCode
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * @param countryCode the countryCode to set
	 */
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * @return the internationalPrefix
	 */
	public String getInternationalPrefix() {
		return internationalPrefix;
	}

	/**
	 * @param internationalPrefix the internationalPrefix to set
	 */
	public void setInternationalPrefix(String internationalPrefix) {
		this.internationalPrefix = internationalPrefix;
	}

	/**
	 * @return the systemPrefix
	 */
	public String getSystemPrefix() {
		return systemPrefix;
	}

	/**
	 * @param systemPrefix the systemPrefix to set
	 */
	public void setSystemPrefix(String systemPrefix) {
		this.systemPrefix = systemPrefix;
	}

	/**
	 * @return the areaCodePrefix
	 */
	public String getAreaCodePrefix() {
		return areaCodePrefix;
	}

	/**
	 * @param areaCodePrefix the areaCodePrefix to set
	 */
	public void setAreaCodePrefix(String areaCodePrefix) {
		this.areaCodePrefix = areaCodePrefix;
	}

	/**
	 * @return the maxNameLength
	 */
	public int getMaxNameLength() {
		return maxNameLength;
	}

	/**
	 * @param maxNameLength the maxNameLength to set
	 */
	public void setMaxNameLength(int maxNameLength) {
		this.maxNameLength = maxNameLength;
	}

	public void afterPropertiesSet() throws Exception {
		// Both lists are cleared first, so calling this again replaces the rules instead of adding
		// duplicates.
		replacements.clear();
		// Prefix strings are joined into patterns as they are, so regex metacharacters in them act
		// as regex syntax. Trace with international prefix "00", country "49", area "30", area
		// code prefix "0" and no system prefix: "+49 30 1234" becomes "+49301234", then
		// "0049301234", then "0301234", then "1234".
		replacements.add(structuringChars);
		if (internationalPrefix != null) {
			replacements.add(new Replacement("^\\+", internationalPrefix));
			if (countryCode != null) {
				replacements.add(new Replacement("^" + internationalPrefix +
						countryCode, areaCodePrefix));
			}
		} else if (countryCode != null) {
			replacements.add(new Replacement("^\\+" + countryCode, areaCodePrefix));
		}
		if (areaCode != null) {
			replacements.add(new Replacement("^" + areaCodePrefix + areaCode, ""));
		}
		if (!"".equals(systemPrefix)) {
			// Replacing the empty match at "^" inserts the prefix in front, e.g. system prefix "9"
			// turns "1234" into "91234".
			replacements.add(new Replacement("^", systemPrefix));
		}
		
		reverseReplacements.clear();
		// Reverse direction: a number whose first character after the system prefix is neither "+"
		// nor the area code prefix's first character is local. It gets the area code prefix and
		// area code inserted after the system prefix.
		if (areaCode != null && !"".equals(areaCodePrefix)) {
			// Example with system prefix "9", area code prefix "0" and area code "30": "91234"
			// starts with "9" followed by neither "+" nor "0", so it becomes "90301234".
			reverseReplacements.add(new Replacement("^" + systemPrefix + "[^+" +
					areaCodePrefix.substring(0, 1) + "]", "^" + systemPrefix,
					systemPrefix + areaCodePrefix + areaCode));
		}
		if (countryCode != null) {
			if (internationalPrefix != null) {
				// This applies only when the number does not already start with system and
				// international prefix. Continuing the example, "90301234" becomes "90049301234".
				reverseReplacements.add(new Replacement("^" + systemPrefix + internationalPrefix,
						false, "^" + systemPrefix + areaCodePrefix,
						systemPrefix + internationalPrefix + countryCode));
			} else {
				reverseReplacements.add(new Replacement("^" + systemPrefix + "\\+", false, "^" + systemPrefix + areaCodePrefix, systemPrefix + "+" + countryCode));
			}
		}
		if (!"".equals(systemPrefix)) {
			// Continuing the example, "90049301234" becomes "0049301234", and the next rule then
			// turns it into "+49301234", the value the forward trace began with.
			reverseReplacements.add(new Replacement("^" + systemPrefix, ""));
			// The prefix's characters form a character class, so this checks only whether the
			// first character is none of them.
			systemPrefixPattern = Pattern.compile("^[^" + systemPrefix + "]");
		} else {
			systemPrefixPattern = null;
		}
		if (internationalPrefix != null) {
			reverseReplacements.add(new Replacement("^" + internationalPrefix, "+"));
		}
	}

	private String truncate(String attrValue) {
		// A null value passes through unchanged; e.g. a limit of 5 turns "Johnson" into "Johns".
		if (maxNameLength != 0 && attrValue != null && attrValue.length() > maxNameLength) {
			return attrValue.substring(0, maxNameLength);
		}
		return attrValue;
	}
	
	private void truncateAttribute(SyncObject source, SyncObject target, String attrName) {
		String value = truncate(source.getAttribute(attrName, String.class));
		if (value != null) {
			target.setAttribute(attrName, value, String.class);
		}
	}
	
	private boolean isTruncatedFrom(String attrValue, SyncObject source, String attrName) {
		String value = source.getAttribute(attrName, String.class);
		// A value at least as long as the limit may be a cut copy, so a stored value that starts
		// with it counts as the same. Example: limit 5, "Smith" against a stored "Smithson" gives
		// true. Shorter values must match exactly.
		if (maxNameLength != 0 && attrValue.length() >= maxNameLength) {
			return value != null && value.startsWith(attrValue);
		} else {
			return attrValue.equals(value);
		}
	}
	
	private void expandAttribute(SyncObject source, String sourceAttr, SyncObject target, String targetAttr, boolean isNewObject) {
		String value = source.getAttribute(sourceAttr, String.class);
		// New objects always take the value. Otherwise an empty or missing value is skipped, as is
		// a value that is just the cut form of what the target already holds, so the longer stored
		// text survives.
		if (isNewObject || value != null && !"".equals(value) && !isTruncatedFrom(value, target, targetAttr)) {
			target.setAttribute(targetAttr, value, String.class);
		}
	}
	
	private String convertPhone(String attrValue, List<Replacement> replacementsList) {
		for (Replacement rep : replacementsList) {
			attrValue = rep.apply(attrValue);
		}
		return attrValue;
	}
	
	/**
	 * Returns null, so nothing is written, when the number does not start with the system prefix.
	 */
	private String convertPhoneReverse(String phone) {
		// The number is passed through unchanged into the reverse rules when the system prefix is
		// empty.
		if (systemPrefixPattern != null && systemPrefixPattern.matcher(phone).lookingAt()) {
			return null;
		}
		return convertPhone(phone, reverseReplacements);
	}
	
	private void denormalizePhone(SyncObject source, String sourceAttr, SyncObject target, String targetAttr) {
		String phone = source.getAttribute(sourceAttr, String.class);
		// An empty number is treated as absent, so the target keeps its current value.
		if ("".equals(phone)) phone = null;
		if (phone != null) phone = convertPhone(phone, replacements);
		if (phone != null) target.setAttribute(targetAttr, phone, String.class);
	}
	
	private void normalizePhone(SyncObject source, String sourceAttr, SyncObject target, String targetAttr) {
		String phone = source.getAttribute(sourceAttr, String.class);
		if ("".equals(phone)) phone = null;
		// convertPhoneReverse may return null, which also leaves the target untouched.
		if (phone != null) phone = convertPhoneReverse(phone);
		if (phone != null) target.setAttribute(targetAttr, phone, String.class);
	}
	
	public void normalize(SyncObject source, NormalizedSyncObject target, boolean isNewObject) throws SyncException {
		String lastName = source.getAttribute("lastName", String.class);
		// The Outlook last name is compared with fileAs too, because denormalize writes fileAs
		// there when the normalized last name is empty.
		if (isNewObject || !(isTruncatedFrom(lastName, target, "lastName") ||
				isTruncatedFrom(lastName, target, "fileAs"))) {
			target.setAttribute("lastName", lastName, String.class);
		}
		expandAttribute(source, "firstName", target, "firstName", isNewObject);
		normalizePhone(source, "homeTelephoneNumber", target, "home.phone");
		normalizePhone(source, "mobileTelephoneNumber", target, "mobile.phone");
		normalizePhone(source, "businessTelephoneNumber", target, "office.phone");
	}

	public void denormalize(NormalizedSyncObject source, SyncObject target,
			boolean isNewObject) throws SyncException {
		String lastName = source.getAttribute("lastName", String.class);
		if (lastName == null || "".equals(lastName))
			lastName = source.getAttribute("fileAs", String.class);
		// Unlike truncateAttribute, this writes even a null result.
		target.setAttribute("lastName", truncate(lastName), String.class);
		truncateAttribute(source, target, "firstName");
		denormalizePhone(source, "home.phone", target, "homeTelephoneNumber");
		denormalizePhone(source, "mobile.phone", target, "mobileTelephoneNumber");
		denormalizePhone(source, "office.phone", target, "businessTelephoneNumber");
	}

}
