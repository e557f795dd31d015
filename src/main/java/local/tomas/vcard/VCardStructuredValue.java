package local.tomas.vcard;

import java.util.LinkedHashMap;

/**
 * Value of a structured property such as N or ADR, keyed by component name (e.g. "Family",
 * "Given", "Street"). A component may hold a single value or an Object[] list.
 */
public class VCardStructuredValue extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

}
