package local.tomas.irmc;

/**
 * Failure of an IrMC request: the OBEX request failed or the phone's answer could not be read.
 */
public class IrMCException extends Exception {

	private static final long serialVersionUID = 1L;

	public IrMCException(String message) {
		super(message);
	}

	public IrMCException(String message, Throwable cause) {
		super(message, cause);
	}

}
