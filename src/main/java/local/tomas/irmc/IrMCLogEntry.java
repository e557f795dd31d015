package local.tomas.irmc;

/**
 * One line of a change log: what happened to which LUID.
 */
public class IrMCLogEntry {

	public enum Type {
		MODIFIED, SOFT_DELETE, HARD_DELETE
	}

	private final Type type;

	private final String uid;

	public IrMCLogEntry(Type type, String uid) {
		this.type = type;
		this.uid = uid;
	}

	public Type getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

}
