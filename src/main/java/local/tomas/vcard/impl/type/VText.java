/*
 * Keeps the text unchanged as a String on parse, and writes any value back through its toString.
 */
package local.tomas.vcard.impl.type;

/**
 * Plain text values.
 */
public class VText implements VValueType {

	public static final VText TEXT = new VText();

	@SuppressWarnings("rawtypes")
	@Override
	public Class getType() {
		return String.class;
	}

	@Override
	public Object parse(String text) {
		return text;
	}

	@Override
	public String format(Object value) {
		return value.toString();
	}

}
