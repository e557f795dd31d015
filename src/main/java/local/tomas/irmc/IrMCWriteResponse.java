package local.tomas.irmc;

/**
 * The phone's answer to a PUT: the object's LUID and the change counter after the write.
 */
public class IrMCWriteResponse {

	private final String luid;

	private final Long changeCounter;

	public IrMCWriteResponse(String luid, Long changeCounter) {
		this.luid = luid;
		this.changeCounter = changeCounter;
	}

	public String getLuid() {
		return luid;
	}

	public Long getChangeCounter() {
		return changeCounter;
	}

}
