package local.tomas.vcard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parameters of one property, by upper-cased name. vCard 2.1 bare parameters such as HOME in
 * "TEL;HOME:" are values of TYPE.
 */
public class VCardParameters {

	private final Map<String, Set<String>> parameters = new LinkedHashMap<String, Set<String>>();

	/**
	 * Replaces all values of the parameter; a null or empty set removes it.
	 */
	public void setParameters(String name, Set<String> values) {
		if (values == null || values.isEmpty()) {
			parameters.remove(name.toUpperCase());
		} else {
			parameters.put(name.toUpperCase(), new LinkedHashSet<String>(values));
		}
	}

	public void addParameter(String name, String value) {
		String key = name.toUpperCase();
		Set<String> values = parameters.get(key);
		if (values == null) {
			values = new LinkedHashSet<String>();
			parameters.put(key, values);
		}
		values.add(value);
	}

	/**
	 * Never null; a missing parameter gives an empty set.
	 */
	public Set<String> getParameters(String name) {
		Set<String> values = parameters.get(name.toUpperCase());
		return values == null ? new LinkedHashSet<String>() : values;
	}

	public Set<String> getNames() {
		return parameters.keySet();
	}

}
