package local.tomas.irmc;

import java.util.Map;

import local.tomas.vcard.VType;
import local.tomas.vcard.impl.VCardConfiguration;

/**
 * A store's info.log: "Key:value" lines saying how the store can be synchronized (SAT: CC for
 * change counters, TS for timestamps), its database id (DID) and its size.
 */
public class IrMCInfoLog {

	private final Map<String, String> values;

	private final VType type;

	IrMCInfoLog(Map<String, String> values, VType type) {
		this.values = values;
		this.type = type;
	}

	private String getValue(String key) {
		return values.get(key.toUpperCase());
	}

	public boolean isChangeCounterSupport() {
		String sat = getValue("SAT");
		return sat != null && (sat.contains("CC") || sat.contains("BOTH"));
	}

	public boolean isTimestampSupport() {
		String sat = getValue("SAT");
		return sat != null && (sat.contains("TS") || sat.contains("BOTH"));
	}

	public String getDatabaseID() {
		return getValue("DID");
	}

	/**
	 * The dialect the store's objects are written in.
	 */
	public VCardConfiguration getVCardConfiguration() {
		return VCardConfiguration.getConfiguration(type);
	}

}
