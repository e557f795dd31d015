/*
 * Describes the vCard 2.1 and vCalendar 1.0 dialects as two fixed trees of blocks. The trees are
 * built once in the static initializer and reached through getConfiguration. Each block maps a
 * property name to a record of format, value type, allowed TYPE values, component names and a
 * required flag; the private builder methods add these records and return the block so calls
 * chain. A property lookup walks the tree, so a block also answers for properties declared in its
 * nested and enclosing blocks. An unknown property falls back to text format or an empty array, or
 * throws, depending on the query.
 */
package local.tomas.vcard.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import local.tomas.vcard.VCardException;
import local.tomas.vcard.VType;
import local.tomas.vcard.impl.type.VDate;
import local.tomas.vcard.impl.type.VRecurrence;
import local.tomas.vcard.impl.type.VText;
import local.tomas.vcard.impl.type.VValueType;

/**
 * Describes one dialect block (VCARD, VCALENDAR, VEVENT, VTODO): the properties it declares, their
 * format, TYPE values, components and limits, and the blocks nested in it. Property lookups look
 * in this block, then in the nested ones, then in the enclosing ones.
 */
public class VCardConfiguration {

	/**
	 * Components of N; only the first, Family, can be required, because isRequired(property,
	 * component) checks index 0.
	 */
	private static final String[] NAME_COMPONENTS = {"Family", "Given", "Middle", "Prefix", "Suffix"};

	/**
	 * Components of ADR in order; the tests expect a city as the fourth part, as in
	 * ";;;Berlin;;;", where Locality stands.
	 */
	private static final String[] ADDRESS_COMPONENTS = {"Pobox", "Extended", "Street", "Locality", "State", "Pcode", "Country"};

	private static final String[] NONE = {};

	/**
	 * Only the top-level blocks carry a version: VCARD writes 2.1 and VCALENDAR 1.0, while the
	 * nested VEVENT and VTODO pass null.
	 */
	private static final VCardConfiguration VCARD = new VCardConfiguration("VCARD", VType.CONTACT, "2.1");

	private static final VCardConfiguration VCALENDAR = new VCardConfiguration("VCALENDAR", null, "1.0");

	static {
		// N is the only property marked required. TEL, EMAIL and ADR list their allowed TYPE
		// values; BDAY is a date without time, while the event and task times below use DATETIME.
		VCARD.text("VERSION").add("N", "structured", VText.TEXT, NONE, NAME_COMPONENTS, true)
				.text("ORG").text("TITLE")
				.add("TEL", "text", VText.TEXT, new String[] {"WORK", "HOME", "CELL", "PAGER", "FAX"}, null, false)
				.add("EMAIL", "text", VText.TEXT, new String[] {"INTERNET"}, null, false)
				.add("ADR", "structured", VText.TEXT, new String[] {"HOME", "WORK"}, ADDRESS_COMPONENTS, false)
				.text("URL").text("UID").add("BDAY", "date", VDate.DATE, NONE, null, false)
				.text("NOTE").text("X-IRMC-LUID");
		VCALENDAR.text("VERSION");
		// VEVENT and VTODO are declared on their own and then hung under VCALENDAR, which declares
		// only VERSION itself.
		VCardConfiguration event = new VCardConfiguration("VEVENT", VType.EVENT, null);
		event.text("SUMMARY").text("LOCATION").dateTime("DTSTART").dateTime("DTEND")
				.dateTime("DALARM").dateTime("AALARM").text("CLASS").recurrence().text("X-IRMC-LUID");
		VCardConfiguration todo = new VCardConfiguration("VTODO", VType.TASK, null);
		todo.text("SUMMARY").dateTime("DUE").dateTime("COMPLETED").dateTime("DALARM")
				.dateTime("AALARM").text("CLASS").text("STATUS").text("PRIORITY").recurrence()
				.text("X-IRMC-LUID");
		// addSubConfiguration sets each child's parent, so a lookup from VEVENT or VTODO reaches
		// VERSION; events come before tasks, so a name both declare, such as SUMMARY, is found in
		// VEVENT first when searched from VCALENDAR.
		VCALENDAR.addSubConfiguration(event);
		VCALENDAR.addSubConfiguration(todo);
	}

	/**
	 * Settings of one declared property; after add has run, types and components are never null.
	 */
	private static class Property {
		String format;
		VValueType implementation;
		String[] types;
		String[] components;
		boolean required;
	}

	private final String name;

	private final VType type;

	private final String version;

	/**
	 * Set only by addSubConfiguration; it stays null for VCARD and VCALENDAR, which ends the
	 * upward search in find.
	 */
	private VCardConfiguration parent = null;

	private final List<VCardConfiguration> subConfigurations = new ArrayList<VCardConfiguration>();

	/**
	 * Lookups are case-sensitive and every declared name is upper case; insertion order is kept,
	 * so getTypeNames lists names in declaration order.
	 */
	private final Map<String, Property> properties = new LinkedHashMap<String, Property>();

	private VCardConfiguration(String name, VType type, String version) {
		this.name = name;
		this.type = type;
		this.version = version;
	}

	/**
	 * The top-level dialect that holds objects of the given type: VCARD for contacts, VCALENDAR
	 * for events and tasks.
	 */
	public static VCardConfiguration getConfiguration(VType type) {
		// Any type other than CONTACT, including null, gives VCALENDAR; callers reach VEVENT or
		// VTODO through findSubConfiguration.
		return type == VType.CONTACT ? VCARD : VCALENDAR;
	}

	private VCardConfiguration add(String property, String format, VValueType implementation, String[] types,
			String[] components, boolean required) {
		Property p = new Property();
		p.format = format;
		p.implementation = implementation;
		p.types = types;
		// Null components are stored as the shared empty array, so getComponentNames never returns
		// null.
		p.components = components == null ? NONE : components;
		p.required = required;
		// A second add for the same name replaces the earlier record.
		properties.put(property, p);
		return this;
	}

	private VCardConfiguration text(String property) {
		return add(property, "text", VText.TEXT, NONE, null, false);
	}

	private VCardConfiguration dateTime(String property) {
		return add(property, "datetime", VDate.DATETIME, NONE, null, false);
	}

	private VCardConfiguration recurrence() {
		return add("RRULE", "recurrence", VRecurrence.RECURRENCE, NONE, null, false);
	}

	private void addSubConfiguration(VCardConfiguration sub) {
		sub.parent = this;
		subConfigurations.add(sub);
	}

	public String getName() {
		return name;
	}

	public VType getType() {
		return type;
	}

	/**
	 * The VERSION written for a block that declares one, or null.
	 */
	public String getVersion() {
		return version;
	}

	public VCardConfiguration getParentConfiguration() {
		return parent;
	}

	/**
	 * This block or a nested one of the given type, or null.
	 */
	public VCardConfiguration findSubConfiguration(VType type) {
		// Searches depth-first in the order the blocks were added. VCALENDAR's own type is null,
		// so a null argument matches it.
		if (this.type == type) {
			return this;
		}
		for (VCardConfiguration sub : subConfigurations) {
			VCardConfiguration found = sub.findSubConfiguration(type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * This block or a nested one with the given name (as in BEGIN:name), or null.
	 */
	public VCardConfiguration findSubConfiguration(String blockName) {
		// Case is ignored, so BEGIN:vevent finds VEVENT.
		if (name.equalsIgnoreCase(blockName)) {
			return this;
		}
		for (VCardConfiguration sub : subConfigurations) {
			VCardConfiguration found = sub.findSubConfiguration(blockName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The names of the properties this block itself declares.
	 */
	public Collection<String> getTypeNames() {
		return properties.keySet();
	}

	public boolean declares(String property) {
		return properties.containsKey(property);
	}

	/**
	 * Searches this block, the nested ones, then the enclosing ones; null for an unknown property.
	 */
	private Property find(String property) {
		// From VCALENDAR, DUE is found in VTODO on the way down. From VEVENT, DUE is not found:
		// VEVENT has no nested blocks, and each upward step reads only that block's own map, not
		// its other children. From VTODO, VERSION is found one step up.
		Property p = findBelow(property);
		for (VCardConfiguration c = parent; p == null && c != null; c = c.parent) {
			p = c.properties.get(property);
		}
		return p;
	}

	private Property findBelow(String property) {
		Property p = properties.get(property);
		for (int i = 0; p == null && i < subConfigurations.size(); ++i) {
			p = subConfigurations.get(i).findBelow(property);
		}
		return p;
	}

	public boolean isKnown(String property) {
		return find(property) != null;
	}

	/**
	 * "structured", "text", "date", "datetime" or "recurrence".
	 */
	public String getFormat(String property) {
		Property p = find(property);
		return p == null ? "text" : p.format;
	}

	public String[] getParameterValues(String property, String parameter) {
		Property p = find(property);
		// Only TYPE has allowed values; any other parameter name, or an unknown property, gives an
		// empty array.
		return p == null || !"TYPE".equalsIgnoreCase(parameter) ? NONE : p.types;
	}

	public String[] getComponentNames(String property) {
		Property p = find(property);
		return p == null ? NONE : p.components;
	}

	/**
	 * Unlike the other queries, an unknown property throws here, because no value type can be
	 * chosen for it.
	 */
	public VValueType getImplementation(String property) throws VCardException {
		Property p = find(property);
		if (p == null) {
			throw new VCardException("Unknown property " + property);
		}
		return p.implementation;
	}

	/**
	 * Components share the property's value type; the component name is not consulted.
	 */
	public VValueType getImplementation(String property, String component) throws VCardException {
		return getImplementation(property);
	}

	public boolean isRequired(String property) {
		Property p = find(property);
		return p != null && p.required;
	}

	public boolean isRequired(String property, String component) {
		// With the declarations above, this is true only for N with Family.
		return isRequired(property) && getComponentNames(property)[0].equals(component);
	}

	/**
	 * These dialects set no length limits.
	 */
	public int getLength(String property) {
		return Integer.MAX_VALUE;
	}

	public int getLength(String property, String component) {
		return Integer.MAX_VALUE;
	}

}
