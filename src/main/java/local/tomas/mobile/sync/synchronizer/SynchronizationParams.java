package local.tomas.mobile.sync.synchronizer;

/**
 * What one operation works on: the partner's name, the partner type (null for all of the
 * partner's types) and the command to run.
 */
public class SynchronizationParams implements Cloneable {

	private String partnerName;
	private String partnerType;
	private String command;

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getPartnerType() {
		return partnerType;
	}

	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	@Override
	public String toString() {
		return "{partner=" + partnerName + ",type=" + partnerType + ",command=" + command + "}";
	}

}
