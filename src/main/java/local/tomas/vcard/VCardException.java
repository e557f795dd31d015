package local.tomas.vcard;

/**
 * Thrown when card text cannot be read or a value does not fit its property.
 */
public class VCardException extends Exception {

	private static final long serialVersionUID = 1L;

	public VCardException(String message) {
		super(message);
	}

	public VCardException(String message, Throwable cause) {
		super(message, cause);
	}

}
