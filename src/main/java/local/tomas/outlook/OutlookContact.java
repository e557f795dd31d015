package local.tomas.outlook;

import com.jacob.com.Dispatch;
import com.jacobgen.microsoft.outlook._ContactItem;

/**
 * An Outlook contact.
 */
public class OutlookContact extends _ContactItem {

	public OutlookContact(Dispatch d) {
		super(d);
	}

	public OutlookFolder getParentFolder() {
		return new OutlookFolder(getParent());
	}

	/**
	 * A saved copy of this contact, in the same folder.
	 */
	public OutlookContact copy() {
		return new OutlookContact(Dispatch.call(this, "Copy").toDispatch());
	}

	/**
	 * Moves this contact to the folder and returns it there.
	 */
	public OutlookContact move(OutlookFolder folder) {
		return new OutlookContact(Dispatch.call(this, "Move", folder).toDispatch());
	}

}
