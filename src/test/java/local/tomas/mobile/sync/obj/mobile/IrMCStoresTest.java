/*
 * Checks the IrMC contact, event and task stores against a folder-backed OBEX phone stub rooted in
 * a temporary directory. setUp hands a FolderPhone to a connection holder and gives each store its
 * K750 normalizer and one converter factory chained to a basic parent. It then registers the three
 * stores under "contacts", "calendar" and "tasks" in a combined store bound to that holder, and
 * the tests use only the three store fields afterwards. Some tests go through the store API and
 * check change counters and change logs. Others write vCard and vCalendar files straight into the
 * pb and cal folders to act as edits made on the phone, and the last ones call the normalizers and
 * converters directly.
 */
package local.tomas.mobile.sync.obj.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import local.tomas.mobile.sync.obj.BasicObjectConverterFactory;
import local.tomas.mobile.sync.obj.ChangeLog;
import local.tomas.mobile.sync.obj.NormalizedSyncObject;
import local.tomas.mobile.sync.obj.ObjectConverter;
import local.tomas.mobile.sync.obj.SyncFieldDescription;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.mobile.sync.obj.SyncStore;
import local.tomas.mobile.sync.trans.K750ContactTransformation;
import local.tomas.mobile.sync.trans.K750EventTransformation;
import local.tomas.mobile.sync.trans.K750TaskTransformation;
import local.tomas.obex.stub.FolderPhone;
import local.tomas.vcard.impl.type.VRecurrence.Recurrence;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IrMCStoresTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private IrMCContactStore contacts;
	private IrMCEventStore events;
	private IrMCTaskStore tasks;

	@Before
	public void setUp() {
		// The phone reads and writes files in the per-test temporary folder, so every test starts
		// with an empty phone.
		FolderPhone phone = new FolderPhone();
		phone.setFolder(tmp.getRoot().getPath());
		DefaultObexConnectionHolder holder = new DefaultObexConnectionHolder();
		holder.setObexConnection(phone);
		IrMCVCardObjectConverterFactory converters = new IrMCVCardObjectConverterFactory();
		converters.setParent(new BasicObjectConverterFactory());
		contacts = new IrMCContactStore();
		contacts.setNormalizer(new K750ContactTransformation());
		events = new IrMCEventStore();
		events.setNormalizer(new K750EventTransformation());
		tasks = new IrMCTaskStore();
		tasks.setNormalizer(new K750TaskTransformation());
		Map<String, SyncStore> stores = new HashMap<String, SyncStore>();
		// All three stores share one converter factory instance.
		for (IrMCVCardStore s : new IrMCVCardStore[] {contacts, events, tasks}) {
			s.setObjectConverterFactory(converters);
		}
		stores.put("contacts", contacts);
		stores.put("calendar", events);
		stores.put("tasks", tasks);
		CombinedObexStore combined = new CombinedObexStore();
		combined.setStore(stores);
		combined.setObex(holder);
	}

	/**
	 * Creates missing parent folders and writes the text as UTF-8, replacing any earlier content,
	 * which lets a test change or add a phone object by rewriting its file.
	 */
	private File file(String path, String text) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Flattens a change log into "counter mode uid" strings in the order getEntries yields them,
	 * so a test can compare the whole log as one string.
	 */
	private static List<String> entries(ChangeLog log) {
		List<String> result = new ArrayList<String>();
		for (Map.Entry<Comparable, ChangeLog.Entry> e : log.getEntries()) {
			result.add(e.getKey() + " " + e.getValue().getMode() + " " + e.getValue().getUid());
		}
		return result;
	}

	@Test
	public void contactIsCreatedReadUpdatedAndDeletedWithChangeLog() throws Exception {
		// The contact store reports changes by counter, not by timestamp, which is why every check
		// below is in counter values.
		assertTrue(contacts.isChangeCounterSupported());
		assertFalse(contacts.isTimestampSupported());
		long cc = contacts.getChangeCounter();
		SyncObject c = contacts.createObject();
		c.setAttribute("N.Family", "Doe", String.class);
		c.setAttribute("N.Given", "Jane", String.class);
		c.setAttribute("TEL{CELL}", "+49170", String.class);
		c.setAttribute("TEL{WORK,FAX}", "+4930999", String.class);
		// Saving a new object with no expected counter advances the store counter by one, returns
		// the new value and fills in the object's UID.
		assertEquals(Long.valueOf(cc + 1), contacts.saveObject(c, null));
		String luid = c.getUID();
		assertNotNull(luid);
		assertEquals("Doe, Jane", contacts.getObject(luid).getName());
		// Asking for an unknown LUID next to a known one still returns the known object under its
		// LUID.
		assertEquals("+49170", contacts.getObjects(new String[] {luid, "nope"}).get(luid).getAttribute("TEL{CELL}", String.class));
		// The value was stored as TEL{WORK,FAX}; reading it as TEL{FAX, WORK}, with the types
		// swapped and a space added, finds the same number.
		assertEquals("+4930999", contacts.getObject(luid).getAttribute("TEL{FAX, WORK}", String.class));
		assertEquals(1, contacts.getAllObjects().size());
		SyncObject read = contacts.getAllObjects().get(luid);
		read.setAttribute("TEL{CELL}", "+49171", String.class);
		// The second argument is the counter the caller last saw, here the one returned by the
		// first save; the update advances it to cc + 2.
		assertEquals(Long.valueOf(cc + 2), contacts.saveObject(read, cc + 1));
		assertEquals("+49171", contacts.getObject(luid).getAttribute("TEL{CELL}", String.class));
		assertEquals(Long.valueOf(cc + 3), contacts.deleteObject(luid, true, cc + 2));
		assertNull(contacts.getObject(luid));
		assertEquals(Long.valueOf(cc + 3), contacts.getChangeCounter());
		ChangeLog log = contacts.getChangeLog(cc);
		assertEquals(contacts.getDatabaseId(), log.getDatabaseID());
		assertNotNull(log.getSerial());
		assertFalse(log.isTooOld());
		// The log since cc holds one entry per counter step: the create and the update both show
		// as MODIFIED and the delete as HARD_DELETE, all for the same LUID.
		assertEquals("[" + (cc + 1) + " MODIFIED " + luid + ", " + (cc + 2) + " MODIFIED " + luid + ", " + (cc + 3)
				+ " HARD_DELETE " + luid + "]", entries(log).toString());
	}

	@Test
	public void handEditsShowInTheNextChangeLog() throws Exception {
		// Each file name without its .vcf ending becomes the object's LUID, as getObject("alice")
		// below shows.
		file("pb/alice.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;Alice\r\nEND:VCARD\r\n");
		file("pb/bob.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Brown;Bob\r\nEND:VCARD\r\n");
		// The counter is read after the files exist and before they change, so the log below
		// should hold only the three later edits.
		long cc = contacts.getChangeCounter();
		assertEquals("Smith, Alice", contacts.getObject("alice").getName());
		file("pb/alice.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;Alicia\r\nEND:VCARD\r\n");
		Files.delete(new File(tmp.getRoot(), "pb/bob.vcf").toPath());
		file("pb/carol.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:White;Carol\r\nEND:VCARD\r\n");
		// Three edits made behind the store's back appear as three entries: the rewritten alice
		// and the new carol as MODIFIED, and the removed bob as HARD_DELETE. Only their presence
		// is checked, not their order.
		List<String> changes = entries(contacts.getChangeLog(cc));
		assertEquals(3, changes.size());
		assertTrue(changes.toString(), changes.toString().contains("MODIFIED alice"));
		assertTrue(changes.toString(), changes.toString().contains("MODIFIED carol"));
		assertTrue(changes.toString(), changes.toString().contains("HARD_DELETE bob"));
		// Each detected hand edit takes one counter step, so the counter moves from cc to cc + 3.
		assertEquals(Long.valueOf(cc + 3), contacts.getChangeCounter());
		assertEquals("Smith, Alicia", contacts.getObject("alice").getName());
	}

	@Test
	public void tooOldCounterAndMissingLuid() throws Exception {
		long cc = contacts.getChangeCounter();
		// A start counter beyond the store's current one, here cc + 5, gives a log marked too old.
		assertTrue(contacts.getChangeLog(cc + 5).isTooOld());
		// An LUID with no file behind it returns null.
		assertNull(contacts.getObject("000099"));
	}

	@Test
	public void eventsAndTasksShareCalButSeeOnlyTheirOwnType() throws Exception {
		SyncObject e = events.createObject();
		e.setAttribute("SUMMARY", "Meeting", String.class);
		events.saveObject(e, null);
		SyncObject t = tasks.createObject();
		t.setAttribute("SUMMARY", "Report", String.class);
		tasks.saveObject(t, null);
		assertEquals(2, new File(tmp.getRoot(), "cal").list().length);
		assertEquals("[Meeting]", names(events.getAllObjects()));
		assertEquals("[Report]", names(tasks.getAllObjects()));
		assertNull(tasks.getObject(e.getUID()));
		assertEquals(events.getChangeCounter(), tasks.getChangeCounter());
	}

	private static String names(Map<String, SyncObject> objects) {
		List<String> names = new ArrayList<String>();
		for (SyncObject o : objects.values()) {
			names.add(o.getName());
		}
		return names.toString();
	}

	@Test
	public void fieldDescriptionsFollowTheDialect() throws Exception {
		List<String> names = new ArrayList<String>();
		for (SyncFieldDescription d : contacts.getFieldDescriptions()) {
			names.add(d.getName());
		}
		assertTrue(names.contains("N.Family"));
		assertTrue(names.contains("TEL{CELL}"));
		assertTrue(names.contains("ADR{HOME}.Locality"));
		List<String> eventNames = new ArrayList<String>();
		for (SyncFieldDescription d : events.getFieldDescriptions()) {
			eventNames.add(d.getName() + ":" + d.getType().getSimpleName());
		}
		assertTrue(eventNames.contains("DTSTART:Calendar"));
		assertTrue(eventNames.contains("VERSION:String"));
		assertFalse(eventNames.contains("DUE:Calendar"));
	}

	@Test
	public void k750NormalizersReadPhoneObjects() throws Exception {
		// The card gives the address as HOME and the phone as WORK, yet the assertions below
		// expect the normalizer to report address, email and phone under office, with office as
		// the mailing address.
		file("pb/jane.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;Jane\r\nORG:Acme\r\nTEL;WORK;VOICE:+4930123\r\n"
				+ "EMAIL;INTERNET:jane@acme.example\r\nADR;HOME:;;Main St 1;Berlin;;10115;Germany\r\nEND:VCARD\r\n");
		file("cal/day.vcs", "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\nSUMMARY:Holiday\r\n"
				+ "DTSTART:20070105T000000\r\nDTEND:20070105T235900\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
		file("cal/todo.vcs", "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VTODO\r\nSUMMARY:Report\r\n"
				+ "DUE:20070110T120000\r\nSTATUS:COMPLETED\r\nCLASS:PRIVATE\r\nEND:VTODO\r\nEND:VCALENDAR\r\n");
		NormalizedSyncObject contact = new NormalizedSyncObject();
		contacts.getNormalizer().normalize(contacts.getObject("jane"), contact, true);
		assertEquals("Acme (Doe, Jane)", contact.getName());
		assertEquals("office", contact.getAttribute("mailingAddress", String.class));
		assertEquals("Berlin", contact.getAttribute("office.city", String.class));
		assertEquals("jane@acme.example", contact.getAttribute("office.email", String.class));
		assertEquals("+4930123", contact.getAttribute("office.phone", String.class));

		NormalizedSyncObject event = new NormalizedSyncObject();
		// A reminder is set before normalizing; the event file has no alarm, so normalizing must
		// clear it to null.
		event.setAttribute("reminderTime", Calendar.getInstance(), Calendar.class);
		events.getNormalizer().normalize(events.getObject("day"), event, true);
		assertNull(event.getAttribute("reminderTime", Calendar.class));
		// An event from 00:00 to 23:59 on one day counts as all-day, and its end becomes midnight
		// at the start of the next day. DTEND 20070105T235900 reads as the 6th at 00:00, and
		// denormalize turns it back into the 5th at hour 23.
		assertTrue(event.getAttribute("allDayEvent", Boolean.class));
		Calendar end = event.getAttribute("end", Calendar.class);
		assertEquals(6, end.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, end.get(Calendar.HOUR_OF_DAY));
		SyncObject back = events.createObject();
		events.getNormalizer().denormalize(event, back, true);
		Calendar phoneEnd = back.getAttribute("DTEND", Calendar.class);
		assertEquals(5, phoneEnd.get(Calendar.DAY_OF_MONTH));
		assertEquals(23, phoneEnd.get(Calendar.HOUR_OF_DAY));

		NormalizedSyncObject task = new NormalizedSyncObject();
		// The task's DUE of 20070110T120000 reads as the 10th at hour 0, COMPLETED as "complete"
		// and PRIVATE as "private"; written back, DUE lands at hour 12 and STATUS as COMPLETED.
		tasks.getNormalizer().normalize(tasks.getObject("todo"), task, true);
		Calendar due = task.getAttribute("due", Calendar.class);
		assertEquals(10, due.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, due.get(Calendar.HOUR_OF_DAY));
		assertEquals("complete", task.getAttribute("status", String.class));
		assertEquals("private", task.getAttribute("sensitivity", String.class));
		SyncObject taskBack = tasks.createObject();
		task.setAttribute("reminderPlaySound", false, Boolean.class);
		tasks.getNormalizer().denormalize(task, taskBack, true);
		assertEquals(12, taskBack.getAttribute("DUE", Calendar.class).get(Calendar.HOUR_OF_DAY));
		assertEquals("COMPLETED", taskBack.getAttribute("STATUS", String.class));
	}

	@Test
	public void convertersShiftCopiesAndNotTheCallersOrTheCardsValues() {
		// The default zone is forced to Europe/Berlin and restored in finally so later tests keep
		// their own. January and July fall in that zone's winter and summer time, so both offsets
		// are covered.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			IrMCVCardObjectConverterFactory converters = new IrMCVCardObjectConverterFactory();
			converters.setParent(new BasicObjectConverterFactory());
			ObjectConverter<Calendar> calendars = converters.getConverter(Calendar.class);
			ObjectConverter<Recurrence> rules = converters.getConverter(Recurrence.class);
			for (int month : new int[] {Calendar.JANUARY, Calendar.JULY}) {
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(2027, month, 5, 10, 0);
				// Converting to the stored form must leave the caller's calendar unchanged, and
				// converting the same stored value back twice must give the same instant both
				// times; the recurrence end date is checked the same way.
				long time = cal.getTimeInMillis();
				Object stored = calendars.toObject(cal);
				assertEquals(time, cal.getTimeInMillis());
				assertEquals(time, calendars.fromObject(stored).getTimeInMillis());
				assertEquals(time, calendars.fromObject(stored).getTimeInMillis());
				Recurrence rule = new Recurrence();
				rule.setEndDate(new Timestamp(time));
				Object storedRule = rules.toObject(rule);
				assertEquals(time, rule.getEndDate().getTime());
				assertEquals(time, rules.fromObject(storedRule).getEndDate().getTime());
				assertEquals(time, rules.fromObject(storedRule).getEndDate().getTime());
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

}
