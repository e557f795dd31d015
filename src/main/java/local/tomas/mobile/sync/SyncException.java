package local.tomas.mobile.sync;

/**
 * Checked exception for every failure of a synchronization, its stores and its configuration.
 */
public class SyncException extends Exception {

	private static final long serialVersionUID = 1L;

	public SyncException() {
		super();
	}

	public SyncException(String message, Throwable cause) {
		super(message, cause);
	}

	public SyncException(String message) {
		super(message);
	}

	public SyncException(Throwable cause) {
		super(cause);
	}

}
