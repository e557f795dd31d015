package local.tomas.outlook;

import java.util.Calendar;
import java.util.Date;

import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacobgen.microsoft.outlook._Application;

/**
 * The running Outlook, reached through its MAPI namespace: default folders, folders by path and
 * items by EntryID.
 */
public class OutlookApplication {

	private final _Application application;

	private final Dispatch namespace;

	public OutlookApplication() {
		application = new _Application("Outlook.Application");
		namespace = Dispatch.call(application, "GetNamespace", "MAPI").toDispatch();
	}

	public _Application getApplication() {
		return application;
	}

	/**
	 * The time Outlook stores for "no date": 1 January 4501, 00:00 local time.
	 */
	public long getNullDate() {
		return nullDate();
	}

	static long nullDate() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(4501, Calendar.JANUARY, 1);
		return cal.getTimeInMillis();
	}

	/**
	 * A date property, or null for Outlook's "no date" (within an hour of it, as time zones shift
	 * it).
	 */
	static Date toDate(Date d) {
		return d == null || d.getTime() >= nullDate() - 60 * 60 * 1000L ? null : d;
	}

	/**
	 * One of Outlook's default folders, e.g. 9 calendar, 10 contacts, 13 tasks.
	 */
	public OutlookFolder getDefaultFolder(int folderId) {
		return new OutlookFolder(Dispatch.call(namespace, "GetDefaultFolder", folderId).toDispatch());
	}

	/**
	 * The folder at a path such as "Contacts/Phone" under the root of the default store.
	 *
	 * @throws ComFailException when a folder on the path does not exist
	 */
	public OutlookFolder findFolder(String path) {
		Dispatch folder = Dispatch.call(Dispatch.get(namespace, "Folders").toDispatch(), "Item", 1).toDispatch();
		for (String name : path.split("[/\\\\]")) {
			if (name.length() > 0) {
				folder = Dispatch.call(Dispatch.get(folder, "Folders").toDispatch(), "Item", name).toDispatch();
			}
		}
		return new OutlookFolder(folder);
	}

	/**
	 * The item with that EntryID in that store, or null when there is none.
	 */
	private Dispatch getItem(String storeId, String entryId) {
		try {
			return Dispatch.call(namespace, "GetItemFromID", entryId, storeId).toDispatch();
		} catch (ComFailException e) {
			return null;
		}
	}

	public OutlookContact getContactItem(String storeId, String entryId) {
		Dispatch item = getItem(storeId, entryId);
		return item == null ? null : new OutlookContact(item);
	}

	public OutlookAppointment getAppointmentItem(String storeId, String entryId) {
		Dispatch item = getItem(storeId, entryId);
		return item == null ? null : new OutlookAppointment(item);
	}

	public OutlookTask getTaskItem(String storeId, String entryId) {
		Dispatch item = getItem(storeId, entryId);
		return item == null ? null : new OutlookTask(item);
	}

}
