/*
 * Tests the Outlook normalizers, which map store objects to NormalizedSyncObject attributes with
 * normalize and back with denormalize. Items are written as "Key: value" text files into the
 * Contacts, Calendar and Tasks folders under the temporary root named by outlook.dir. The three
 * stores are linked through OutlookStoresTest.join before use. Besides contacts, events and tasks,
 * one test takes every listed recurrence pattern to a rule and back, and the last checks the
 * phone-book transformation that shortens numbers for the local area and expands them again.
 */
package local.tomas.mobile.sync.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;

import local.tomas.mobile.sync.obj.NormalizedSyncObject;
import local.tomas.mobile.sync.obj.RecurrenceRule;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.mobile.sync.obj.SyncStore;
import local.tomas.mobile.sync.obj.desktop.OutlookContactStore;
import local.tomas.mobile.sync.obj.desktop.OutlookEventStore;
import local.tomas.mobile.sync.obj.desktop.OutlookRecurrencePattern;
import local.tomas.mobile.sync.obj.desktop.OutlookStoresTest;
import local.tomas.mobile.sync.obj.desktop.OutlookTaskStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OutlookTransformationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private OutlookContactStore contacts;
	private OutlookEventStore events;
	private OutlookTaskStore tasks;

	@Before
	public void setUp() {
		System.setProperty("outlook.dir", tmp.getRoot().getPath());
		contacts = new OutlookContactStore();
		contacts.setNormalizer(new OutlookContactTransformation());
		events = new OutlookEventStore();
		events.setNormalizer(new OutlookEventTransformation());
		tasks = new OutlookTaskStore();
		tasks.setNormalizer(new OutlookTaskTransformation());
		OutlookStoresTest.join(contacts, events, tasks);
	}

	/**
	 * The folder picks the store: Contacts and Calendar have their own, and any other folder goes
	 * to the task store. The object is then read by the file name without .txt.
	 */
	private SyncObject item(String folder, String name, String text) throws Exception {
		OutlookStoresTest.write(new File(tmp.getRoot(), folder), name + ".txt", text);
		SyncStore store = "Contacts".equals(folder) ? contacts : "Calendar".equals(folder) ? events : tasks;
		return store.getObject(name);
	}

	@Test
	public void contactNormalizerMapsBusinessToOffice() throws Exception {
		SyncObject c = item("Contacts", "jane", "FileAs: Acme (Doe, Jane)\nLastName: Doe\nFirstName: Jane\n"
				+ "CompanyName: Acme\nSelectedMailingAddress: 2\nBusinessAddressCity: Berlin\n"
				+ "BusinessTelephoneNumber: +4930123\nEmail1Address: jane@acme.example\nBirthday: 1970-01-31\n");
		NormalizedSyncObject n = new NormalizedSyncObject();
		contacts.getNormalizer().normalize(c, n, true);
		assertEquals("Acme (Doe, Jane)", n.getName());
		assertEquals("office", n.getAttribute("mailingAddress", String.class));
		assertEquals("Berlin", n.getAttribute("office.city", String.class));
		assertEquals("+4930123", n.getAttribute("office.phone", String.class));
		assertEquals("jane@acme.example", n.getAttribute("office.email", String.class));
		assertEquals(31, n.getAttribute("birthday", Calendar.class).get(Calendar.DAY_OF_MONTH));
		SyncObject back = contacts.createObject();
		contacts.getNormalizer().denormalize(n, back, true);
		assertEquals("Berlin", back.getAttribute("businessAddressCity", String.class));
		assertEquals(Integer.valueOf(2), back.getAttribute("selectedMailingAddress", Integer.class));
		assertEquals("Acme (Doe, Jane)", back.getAttribute("fileAs", String.class));
	}

	@Test
	public void eventNormalizerTurnsReminderMinutesIntoATimeAndBack() throws Exception {
		// A Start of 10:00 with ReminderMinutesBeforeStart 15 gives a reminderTime of 9:45.
		// Sensitivity 2 reads as "private", and no recurrence pattern means no rule.
		SyncObject e = item("Calendar", "meet", "Subject: Meeting\nStart: 2027-01-05 10:00\nEnd: 2027-01-05 11:00\n"
				+ "ReminderSet: true\nReminderMinutesBeforeStart: 15\nReminderPlaySound: true\nSensitivity: 2\n");
		NormalizedSyncObject n = new NormalizedSyncObject();
		events.getNormalizer().normalize(e, n, true);
		Calendar reminder = n.getAttribute("reminderTime", Calendar.class);
		assertEquals(9, reminder.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, reminder.get(Calendar.MINUTE));
		assertEquals("private", n.getAttribute("sensitivity", String.class));
		assertFalse(n.getAttribute("allDayEvent", Boolean.class));
		assertNull(n.getAttribute("recurrenceRule", RecurrenceRule.class));
		Calendar end = n.getAttribute("end", Calendar.class);
		// end and start are changed in place without setAttribute, and the result below depends on
		// those changes, so getAttribute hands back the calendar that n holds. Moving start to
		// 00:00 and end to 23:59 makes a whole-day event.
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		Calendar start = n.getAttribute("start", Calendar.class);
		start.set(Calendar.HOUR_OF_DAY, 0);
		reminder = (Calendar) start.clone();
		reminder.add(Calendar.MINUTE, -30);
		// A reminder 30 minutes before the new start comes back as reminderMinutesBeforeStart 30,
		// and the end of 23:59 on the 5th is stored as 00:00 on the 6th.
		n.setAttribute("reminderTime", reminder, Calendar.class);
		RecurrenceRule daily = new RecurrenceRule();
		daily.setType(RecurrenceRule.RecurrenceType.DAILY);
		n.setAttribute("recurrenceRule", daily, RecurrenceRule.class);
		SyncObject back = events.createObject();
		events.getNormalizer().denormalize(n, back, true);
		assertEquals(Integer.valueOf(30), back.getAttribute("reminderMinutesBeforeStart", Integer.class));
		Calendar outlookEnd = Calendar.getInstance();
		outlookEnd.setTime(back.getAttribute("end", java.util.Date.class));
		assertEquals(6, outlookEnd.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, outlookEnd.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void everyConvertibleRecurrenceTypeGoesToARuleAndBack() throws Exception {
		// Each row holds recurrence type, day-of-week mask, day of month, instance and month of
		// year, fed into the pattern setters in that order; the types array gives the rule type
		// each row must produce.
		int[][] patterns = {{0, 0, 0, 0, 0}, {1, 2 | 32, 0, 0, 0}, {2, 0, 15, 0, 0}, {3, 4, 0, 2, 0}, {5, 0, 20, 0, 6}};
		RecurrenceRule.RecurrenceType[] types = {RecurrenceRule.RecurrenceType.DAILY, RecurrenceRule.RecurrenceType.WEEKLY,
				RecurrenceRule.RecurrenceType.MONTHLYBYDAY, RecurrenceRule.RecurrenceType.MONTHLYBYPOS,
				RecurrenceRule.RecurrenceType.YEARLYBYDAY};
		// A year of the other kind than this one, leap or not, so that a day after February is
		// counted in the event's year.
		Calendar start = Calendar.getInstance();
		start.set(new java.util.GregorianCalendar().isLeapYear(start.get(Calendar.YEAR)) ? 2027 : 2028, Calendar.JUNE, 20, 10, 0);
		for (int i = 0; i < patterns.length; ++i) {
			int[] p = patterns[i];
			SyncObject e = events.createObject();
			e.setAttribute("start", start.getTime(), java.util.Date.class);
			OutlookRecurrencePattern pattern = new OutlookRecurrencePattern();
			pattern.setRecurrenceType(p[0]);
			pattern.setDayOfWeekMask(p[1]);
			pattern.setDayOfMonth(p[2]);
			pattern.setInstance(p[3]);
			pattern.setMonthOfYear(p[4]);
			// Type 5 gets an interval of 24 and must produce a rule interval of 2, a factor of 12;
			// every other row uses 1 on both sides.
			pattern.setInterval(p[0] == 5 ? 24 : 1);
			// Occurrence counts of 0, 5, 10, 15 and 20 must pass through as the rule's duration
			// and back.
			pattern.setOccurrences(i * 5);
			e.setAttribute("recurrencePattern", pattern, OutlookRecurrencePattern.class);
			// The event is saved and read back, so the normalizer sees the pattern as the store
			// keeps it, not the object built here.
			events.saveObject(e, null);
			NormalizedSyncObject n = new NormalizedSyncObject();
			events.getNormalizer().normalize(events.getObject(e.getUID()), n, true);
			RecurrenceRule rule = n.getAttribute("recurrenceRule", RecurrenceRule.class);
			assertEquals(types[i], rule.getType());
			assertEquals(p[0] == 5 ? 2 : 1, rule.getInterval());
			assertEquals(Integer.valueOf(i * 5), rule.getDuration());
			// Encoding the rule again must restore every column of the row, the interval and the
			// occurrence count.
			OutlookRecurrencePattern back = OutlookAttributeTransformations.recurrenceEncoder.getAttribute(n,
					"recurrenceRule", OutlookRecurrencePattern.class);
			assertEquals(p[0], back.getRecurrenceType());
			assertEquals(p[1], back.getDayOfWeekMask());
			assertEquals(p[2], back.getDayOfMonth());
			assertEquals(p[3], back.getInstance());
			assertEquals(p[4], back.getMonthOfYear());
			assertEquals(pattern.getInterval(), back.getInterval());
			assertEquals(i * 5, back.getOccurrences());
		}
	}

	@Test
	public void taskStatusInProgressAndDeferredGoBothWays() throws Exception {
		// Status codes 1 and 4 map to in_progress and deferred in both directions. Each task also
		// checks the due day, that the priority comes back as the string "2", and that reminderSet
		// is written as false for an item with no reminder.
		String[] names = {"in_progress", "deferred"};
		int[] codes = {1, 4};
		for (int i = 0; i < names.length; ++i) {
			SyncObject t = item("Tasks", names[i], "Subject: " + names[i] + "\nStatus: " + codes[i]
					+ "\nDueDate: 2027-01-10\nSchedulePlusPriority: 2\n");
			NormalizedSyncObject n = new NormalizedSyncObject();
			tasks.getNormalizer().normalize(t, n, true);
			assertEquals(names[i], n.getAttribute("status", String.class));
			assertEquals(10, n.getAttribute("due", Calendar.class).get(Calendar.DAY_OF_MONTH));
			SyncObject back = tasks.createObject();
			tasks.getNormalizer().denormalize(n, back, true);
			assertEquals(Integer.valueOf(codes[i]), back.getAttribute("status", Integer.class));
			assertEquals("2", back.getAttribute("schedulePlusPriority", String.class));
			assertFalse(back.getAttribute("reminderSet", Boolean.class));
		}
	}

	@Test
	public void phoneBookNormalizerShortensAndRestoresNumbers() throws Exception {
		// With country 49 and area 30, "+49 (30) 123-45" loses country and area and becomes 12345.
		// "+49 170 555" keeps its area behind a leading 0 as 0170555. normalize then restores both
		// in full international form.
		OutlookPhoneBookTransformation t = new OutlookPhoneBookTransformation();
		t.setInternationalPrefix("00");
		t.setCountryCode("49");
		t.setAreaCode("30");
		t.afterPropertiesSet();
		NormalizedSyncObject n = new NormalizedSyncObject();
		n.setAttribute("lastName", "Doe", String.class);
		n.setAttribute("home.phone", "+49 (30) 123-45", String.class);
		n.setAttribute("mobile.phone", "+49 170 555", String.class);
		SyncObject c = contacts.createObject();
		t.denormalize(n, c, true);
		assertEquals("12345", c.getAttribute("homeTelephoneNumber", String.class));
		assertEquals("0170555", c.getAttribute("mobileTelephoneNumber", String.class));
		NormalizedSyncObject again = new NormalizedSyncObject();
		t.normalize(c, again, true);
		assertEquals("+493012345", again.getAttribute("home.phone", String.class));
		assertEquals("+49170555", again.getAttribute("mobile.phone", String.class));
		// An attribute the transformation does not touch, such as lastName, passes through, and a
		// phone that was never set stays null.
		assertEquals("Doe", again.getAttribute("lastName", String.class));
		assertTrue(again.getAttribute("office.phone", String.class) == null);
		// afterPropertiesSet is called again so the new prefix takes effect. With system prefix 9,
		// a stored 912345 loses the 9 and expands to +493012345, while 123 without the prefix
		// yields no mobile.phone at all.
		t.setSystemPrefix("9");
		t.afterPropertiesSet();
		c.setAttribute("homeTelephoneNumber", "912345", String.class);
		c.setAttribute("mobileTelephoneNumber", "123", String.class);
		NormalizedSyncObject outside = new NormalizedSyncObject();
		t.normalize(c, outside, true);
		assertEquals("+493012345", outside.getAttribute("home.phone", String.class));
		assertNull(outside.getAttribute("mobile.phone", String.class));
	}

}
