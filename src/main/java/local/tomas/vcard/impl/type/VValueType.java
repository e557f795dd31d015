package local.tomas.vcard.impl.type;

import local.tomas.vcard.VCardException;

/**
 * How the value of one property (or component) is held in Java and written as text.
 */
public interface VValueType {

	@SuppressWarnings("rawtypes")
	Class getType();

	Object parse(String text) throws VCardException;

	String format(Object value);

}
