/*
 * Wraps an Outlook folder's COM Dispatch to read its ids, list its items and create new ones.
 * listItems takes the folder's Items collection, reads Count once and fetches each item by 1-based
 * index. Each list method wraps the fetched items in the class it returns. addItem passes an
 * item-type number to Items.Add, and the add methods wrap the result.
 */
package local.tomas.outlook;

import java.util.ArrayList;
import java.util.List;

import com.jacob.com.Dispatch;

/**
 * An Outlook folder (MAPIFolder): its ids, its items and new items in it.
 */
public class OutlookFolder extends Dispatch {

	/** Item types of Items.Add. */
	private static final int OL_APPOINTMENT_ITEM = 1;
	private static final int OL_CONTACT_ITEM = 2;
	private static final int OL_TASK_ITEM = 3;

	public OutlookFolder(Dispatch d) {
		super(d);
	}

	public String getId() {
		// EntryID and StoreID are read from Outlook on each call and returned as strings.
		return Dispatch.get(this, "EntryID").toString();
	}

	public String getStoreId() {
		return Dispatch.get(this, "StoreID").toString();
	}

	private List<Dispatch> listItems() {
		Dispatch items = Dispatch.get(this, "Items").toDispatch();
		// Outlook collections are 1-based, so the loop runs from 1 to Count inclusive; an empty
		// folder gives an empty list.
		int count = Dispatch.get(items, "Count").toInt();
		List<Dispatch> result = new ArrayList<Dispatch>();
		for (int i = 1; i <= count; ++i) {
			// Items are fetched from the same Items object whose Count was read.
			result.add(Dispatch.call(items, "Item", i).toDispatch());
		}
		return result;
	}

	private Dispatch addItem(int type) {
		return Dispatch.call(Dispatch.get(this, "Items").toDispatch(), "Add", type).toDispatch();
	}

	public List<OutlookContact> listContacts() {
		List<OutlookContact> result = new ArrayList<OutlookContact>();
		for (Dispatch item : listItems()) {
			// Items are wrapped as they come; the item's class is not checked here.
			result.add(new OutlookContact(item));
		}
		return result;
	}

	public List<OutlookAppointment> listAppointments() {
		List<OutlookAppointment> result = new ArrayList<OutlookAppointment>();
		for (Dispatch item : listItems()) {
			result.add(new OutlookAppointment(item));
		}
		return result;
	}

	public List<OutlookTask> listTasks() {
		List<OutlookTask> result = new ArrayList<OutlookTask>();
		for (Dispatch item : listItems()) {
			result.add(new OutlookTask(item));
		}
		return result;
	}

	/**
	 * A new, unsaved contact in this folder.
	 */
	public OutlookContact addContact() {
		return new OutlookContact(addItem(OL_CONTACT_ITEM));
	}

	public OutlookAppointment addAppointment() {
		return new OutlookAppointment(addItem(OL_APPOINTMENT_ITEM));
	}

	public OutlookTask addTask() {
		return new OutlookTask(addItem(OL_TASK_ITEM));
	}

}
