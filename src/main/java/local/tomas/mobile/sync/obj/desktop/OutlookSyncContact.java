/*
 * Adapts an OutlookContact to the generic dispatch-based attribute access of OutlookSyncObject.
 * The contact item itself is the dispatch target, the name is read from "fileAs", and the
 * OutlookInstance is looked up through the application registry.
 */
package local.tomas.mobile.sync.obj.desktop;

import com.jacob.com.Dispatch;

import local.tomas.outlook.OutlookContact;

/**
 * Wrapper for OutlookContact, that provides access independent of particular store.
 */
public class OutlookSyncContact extends OutlookSyncObject {
	private OutlookContact item;

	public OutlookSyncContact(OutlookContact item) {
		this.item = item;
	}

	protected Dispatch getDispatch() {
		return item;
	}

	OutlookContact getContactItem() {
		return item;
	}

	@Override
	public String getName() {
		return getAttribute("fileAs", String.class);
	}

	protected OutlookInstance getOutlookInstance() {
        // This is null if no OutlookInstance registered the item's application, and attribute
        // access needs it.
        return OutlookInstance.findInstance(item.getApplication());
	}
}
