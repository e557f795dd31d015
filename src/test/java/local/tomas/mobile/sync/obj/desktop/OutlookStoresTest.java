/*
 * Tests the Outlook contact, event and task stores against a temporary folder named by the
 * outlook.dir property. Each item there is a text file of "Name: value" lines in Contacts,
 * Calendar or Tasks, and the file name without .txt is its UID. Each test builds the three stores
 * joined through a CombinedOutlookStore over one OutlookInstance; start() repeats this to act as a
 * later run that must read back what an earlier one saved. The tests cover saving and reading,
 * folder and category selection, date windows, recurrence patterns, proxy copies and field
 * descriptions.
 */
package local.tomas.mobile.sync.obj.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.tomas.mobile.sync.obj.SyncFieldDescription;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.mobile.sync.obj.SyncStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OutlookStoresTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private OutlookContactStore contacts;
	private OutlookEventStore events;
	private OutlookTaskStore tasks;

	@Before
	public void setUp() {
		// Set before start() builds the stores.
		System.setProperty("outlook.dir", tmp.getRoot().getPath());
		start();
	}

	/** A new program run: a new Outlook instance and new stores over the same folder. */
	private void start() {
		contacts = new OutlookContactStore();
		events = new OutlookEventStore();
		tasks = new OutlookTaskStore();
		join(contacts, events, tasks);
	}

	/** Joins the stores as the configuration does, over a new Outlook instance. */
	public static void join(OutlookContactStore contacts, OutlookEventStore events, OutlookTaskStore tasks) {
		Map<String, SyncStore> stores = new HashMap<String, SyncStore>();
		// The keys are the store names the configuration uses: contacts, calendar and tasks.
		stores.put("contacts", contacts);
		stores.put("calendar", events);
		stores.put("tasks", tasks);
		CombinedOutlookStore combined = new CombinedOutlookStore();
		combined.setStore(stores);
		// Every start gets a fresh OutlookInstance, so reads after start() go through a new
		// instance.
		combined.setInstance(new OutlookInstance());
	}

	public static File write(File dir, String name, String text) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static Date date(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds that getInstance took from now, so equal
		// arguments give equal Dates; the month argument is 1-based and is shifted for Calendar.
		cal.clear();
		cal.set(year, month - 1, day, hour, minute);
		return cal.getTime();
	}

	@Test
	public void contactsAreCreatedSavedReadAndDeletedAcrossRuns() throws Exception {
		SyncObject c = contacts.createObject();
		c.setAttribute("lastName", "Doe", String.class);
		c.setAttribute("firstName", "John", String.class);
		c.setAttribute("fileAs", "Doe, John", String.class);
		c.setAttribute("body", "line one\nline two", String.class);
		c.setAttribute("birthday", new java.sql.Date(date(1970, 1, 31, 0, 0).getTime()), java.sql.Date.class);
		// Saving assigns the UID and a modification time; every save in these tests passes null as
		// the second argument.
		contacts.saveObject(c, null);
		String uid = c.getUID();
		assertNotNull(c.getLastModificationTime());
		// A file written straight into the folder stands for an item created in Outlook; its UID
		// is its file name, alice.
		write(new File(tmp.getRoot(), "Contacts"), "alice.txt", "LastName: Smith\nFirstName: Alice\nEmail1Address: alice@example.com\n");

		start();
		Map<String, SyncObject> all = contacts.getAllObjects();
		assertEquals(2, all.size());
		SyncObject read = contacts.getObject(uid);
		assertEquals("Doe, John", read.getName());
		assertEquals("line one\nline two", read.getAttribute("body", String.class));
		// The birthday comes back equal to a plain Date at local midnight.
		assertEquals(date(1970, 1, 31, 0, 0), read.getAttribute("birthday", java.sql.Date.class));
		// Fields the file never held read back as empty text or 0 rather than null.
		assertEquals("", read.getAttribute("companyName", String.class));
		assertEquals(Integer.valueOf(0), read.getAttribute("selectedMailingAddress", Integer.class));
		// An item without fileAs is named "LastName, FirstName".
		assertEquals("Smith, Alice", all.get("alice").getName());
		read.setAttribute("companyName", "Acme", String.class);
		contacts.saveObject(read, null);
		// companyName and CompanyName reach the same field.
		assertEquals("Acme", contacts.getObject(uid).getAttribute("CompanyName", String.class));
		contacts.deleteObject(uid, false, null);
		assertNull(contacts.getObject(uid));
		// Each store keeps to its own item kind: the event store does not return the contact
		// alice.
		assertNull(events.getObject("alice"));
		assertEquals(1, contacts.getAllObjects().size());
	}

	@Test
	public void folderAndCategoryChooseTheItems() throws Exception {
		File phone = new File(tmp.getRoot(), "Contacts/Phone");
		write(phone, "bob.txt", "LastName: Brown\nCategories: Phone\n");
		write(phone, "carol.txt", "LastName: White\nCategories: Work\n");
		write(new File(tmp.getRoot(), "Contacts"), "dave.txt", "LastName: Black\nCategories: Phone\n");
		// Only files directly in Contacts/Phone count, so dave, one level up, is not seen.
		contacts.setFolder("Contacts/Phone");
		assertEquals(2, contacts.getAllObjects().size());
		assertNull(contacts.getObject("dave"));
		// A category narrows the folder further: carol, filed under Work, drops out.
		contacts.setCategory("Phone");
		assertEquals("[bob]", contacts.getAllObjects().keySet().toString());
		SyncObject c = contacts.createObject();
		c.setAttribute("lastName", "Green", String.class);
		contacts.saveObject(c, null);
		assertTrue(contacts.getAllObjects().containsKey(c.getUID()));
		// A new item is saved in the store's folder under its UID and carries the store's
		// category.
		assertTrue(new String(Files.readAllBytes(new File(phone, c.getUID() + ".txt").toPath())).contains("Phone"));
		contacts.deleteObject("bob", false, null);
		// The delete leaves bob.txt on disk, but the store no longer returns bob, as the later
		// getObject check shows.
		assertTrue(new File(phone, "bob.txt").exists());
		contacts.deleteObject("dave", false, null);
		// dave lies outside the store's folder, and after the delete call its file still holds the
		// Phone category.
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "Contacts/dave.txt").toPath())).contains("Phone"));
		assertNull(contacts.getObject("bob"));
		assertEquals(contacts.getOutlookFolder().getStoreId(), contacts.getDatabaseId());
	}

	@Test
	public void daysBeforeAndAfterFilterEventsAndTasks() throws Exception {
		// Dates are set relative to now, so the window checks hold on any run day.
		long day = 24 * 60 * 60 * 1000L;
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		File calendar = new File(tmp.getRoot(), "Calendar");
		write(calendar, "past.txt", "Subject: Past\nStart: " + f.format(new Date(System.currentTimeMillis() - 30 * day)) + "\n");
		write(calendar, "soon.txt", "Subject: Soon\nStart: " + f.format(new Date(System.currentTimeMillis() + day)) + "\n");
		write(calendar, "later.txt", "Subject: Later\nStart: " + f.format(new Date(System.currentTimeMillis() + 90 * day)) + "\n");
		write(calendar, "weekly.txt", "Subject: Weekly\nStart: 2000-01-03 10:00\nIsRecurring: true\n");
		File taskDir = new File(tmp.getRoot(), "Tasks");
		write(taskDir, "done.txt", "Subject: Done\nStatus: 2\nDueDate: " + f.format(new Date(System.currentTimeMillis() - 30 * day)) + "\n");
		write(taskDir, "open.txt", "Subject: Open\nDueDate: " + f.format(new Date(System.currentTimeMillis() - 30 * day)) + "\n");
		write(taskDir, "far.txt", "Subject: Far\nDueDate: " + f.format(new Date(System.currentTimeMillis() + 90 * day)) + "\n");
		write(taskDir, "undated.txt", "Subject: Undated\n");
		write(taskDir, "yearly.txt", "Subject: Yearly\nIsRecurring: true\nDueDate: " + f.format(new Date(System.currentTimeMillis() + 90 * day)) + "\n");
		// The window runs from 7 days before today to 30 days after. The test expects soon and the
		// recurring weekly event, from 2000, among the events. Among the tasks it expects the
		// overdue but not done open task and the undated one, but not done (Status 2), far or the
		// recurring yearly task.
		events.setDaysBefore(7);
		events.setDaysAfter(30);
		tasks.setDaysBefore(7);
		tasks.setDaysAfter(30);
		assertEquals("[soon, weekly]", new java.util.TreeSet<String>(events.getAllObjects().keySet()).toString());
		assertEquals("[open, undated]", new java.util.TreeSet<String>(tasks.getAllObjects().keySet()).toString());
		assertNull(events.getObject("past"));
		// Deleting an item outside the window leaves its file in place.
		events.deleteObject("later", false, null);
		assertTrue(new File(calendar, "later.txt").exists());
		tasks.deleteObject("yearly", false, null);
		assertTrue(new File(taskDir, "yearly.txt").exists());
	}

	@Test
	public void recurrenceGoesThroughOutlookRecurrencePatternAndBack() throws Exception {
		SyncObject e = events.createObject();
		e.setAttribute("subject", "Standup", String.class);
		OutlookRecurrencePattern weekly = new OutlookRecurrencePattern();
		weekly.setRecurrenceType(1);
		// Bits 2 and 8 combine into the mask 10 checked after the reload.
		weekly.setDayOfWeekMask(2 | 8);
		weekly.setInterval(1);
		weekly.setDuration(15);
		weekly.setPatternEndDate(date(2027, 6, 30, 0, 0));
		e.setAttribute("recurrencePattern", weekly, OutlookRecurrencePattern.class);
		events.saveObject(e, null);
		SyncObject t = tasks.createObject();
		t.setAttribute("subject", "Report", String.class);
		OutlookRecurrencePattern monthly = new OutlookRecurrencePattern();
		// Recurrence type 3 with instance 2 and mask 32; the duration of 99 set here reads back as
		// 0.
		monthly.setRecurrenceType(3);
		monthly.setInstance(2);
		monthly.setDayOfWeekMask(32);
		monthly.setDuration(99);
		t.setAttribute("recurrencePattern", monthly, OutlookRecurrencePattern.class);
		tasks.saveObject(t, null);

		start();
		SyncObject event = events.getObject(e.getUID());
		assertTrue(event.getAttribute("isRecurring", Boolean.class));
		OutlookRecurrencePattern p = event.getAttribute("recurrencePattern", OutlookRecurrencePattern.class);
		assertEquals(1, p.getRecurrenceType());
		assertEquals(10, p.getDayOfWeekMask());
		assertEquals(15, p.getDuration());
		assertEquals(date(2027, 6, 30, 0, 0), p.getPatternEndDate());
		// A pattern start date is present after the reload, although none was set.
		assertNotNull(p.getPatternStartDate());
		OutlookRecurrencePattern q = tasks.getObject(t.getUID()).getAttribute("recurrencePattern", OutlookRecurrencePattern.class);
		assertEquals(3, q.getRecurrenceType());
		assertEquals(2, q.getInstance());
		assertEquals(0, q.getDuration());
		// Setting the pattern to null and saving removes it from the stored event.
		event.setAttribute("recurrencePattern", null, OutlookRecurrencePattern.class);
		events.saveObject(event, null);
		assertNull(events.getObject(e.getUID()).getAttribute("recurrencePattern", OutlookRecurrencePattern.class));
	}

	@Test
	public void contactProxyCopiesIntoItsStoresFolder() throws Exception {
		write(new File(tmp.getRoot(), "Contacts"), "erin.txt", "LastName: Gray\nFirstName: Erin\n");
		new File(tmp.getRoot(), "Contacts/Phone").mkdirs();
		OutlookContactStore phoneBook = new OutlookContactStore();
		phoneBook.setFolder("Contacts/Phone");
		// The second store works on the Phone folder through the same OutlookInstance as the
		// first.
		phoneBook.setInstance(contacts.getInstance());
		OutlookContactProxy source = new OutlookContactProxy((OutlookSyncContact) contacts.getObject("erin"), contacts);
		OutlookContactProxy copy = new OutlookContactProxy(phoneBook);
		// The copy becomes a new item in phoneBook's folder with a UID other than erin, and the
		// source store still holds only erin.
		copy.createCopy(source);
		assertEquals("Gray, Erin", copy.getName());
		assertEquals(1, phoneBook.getAllObjects().size());
		assertNotNull(phoneBook.getObject(copy.getUID()));
		assertFalse(copy.getUID().equals("erin"));
		assertEquals(1, contacts.getAllObjects().size());
	}

	@Test
	public void fieldDescriptionsListTheItemProperties() throws Exception {
		List<String> names = new ArrayList<String>();
		for (SyncFieldDescription d : contacts.getFieldDescriptions()) {
			// Read-only fields are marked (ro), so the check below can tell that entryID is one.
			names.add(d.getName() + (d.isReadonly() ? "(ro)" : ""));
		}
		assertTrue(names.contains("fileAs"));
		assertTrue(names.contains("businessAddressCity"));
		assertTrue(names.contains("entryID(ro)"));
		// Field types are checked by name: recurrencePattern maps to OutlookRecurrencePattern and
		// start to Date.
		Map<String, Class> events = new HashMap<String, Class>();
		for (SyncFieldDescription d : this.events.getFieldDescriptions()) {
			events.put(d.getName(), d.getType());
		}
		assertEquals(OutlookRecurrencePattern.class, events.get("recurrencePattern"));
		assertEquals(Date.class, events.get("start"));
		List<String> taskNames = new ArrayList<String>();
		for (SyncFieldDescription d : tasks.getFieldDescriptions()) {
			taskNames.add(d.getName());
		}
		assertTrue(taskNames.contains("dueDate"));
	}

}
