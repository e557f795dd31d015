package local.tomas.vcard;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

import local.tomas.vcard.impl.VCardConfiguration;

/**
 * One property of a card: its name, parameters and typed value.
 */
public class VCardProperty {

	private final String name;

	private final VCardParameters parameters;

	private Object value;

	/** The block the property was read in, so an unknown property is written back there. */
	VCardConfiguration block;

	public VCardProperty(String name, VCardParameters parameters, Object value) {
		this.name = name.toUpperCase();
		this.parameters = parameters == null ? new VCardParameters() : parameters;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public VCardParameters getParameters() {
		return parameters;
	}

	/**
	 * The TYPE values, upper-cased.
	 */
	public Set<String> getTypes() {
		Set<String> types = new LinkedHashSet<String>();
		for (String type : parameters.getParameters("TYPE")) {
			types.add(type.toUpperCase());
		}
		return types;
	}

	/**
	 * Calendars are handed out as copies, so a caller that shifts a date does not change the card.
	 */
	public Object getValue() {
		if (value instanceof Calendar) {
			return ((Calendar) value).clone();
		}
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
