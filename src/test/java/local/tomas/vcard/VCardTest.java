/*
 * Tests the vCard and vCalendar reader and writer by round trip. Each test parses fixed text with
 * VCard.read under the configuration for a VType and checks the typed values that come out:
 * structured names and addresses, Calendar dates, decoded quoted-printable text, unknown X-
 * properties and recurrence rules. It then writes the card back and either re-reads the output or
 * searches it for exact lines. The last test drives VRecurrence.RECURRENCE directly as a parse and
 * format pair.
 */
package local.tomas.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import local.tomas.vcard.impl.VCardConfiguration;
import local.tomas.vcard.impl.type.VRecurrence;
import local.tomas.vcard.impl.type.VRecurrence.Recurrence;

import org.junit.Test;

public class VCardTest {

	/**
	 * A version 2.1 contact that mixes bare type parameters (WORK;VOICE), a quoted-printable UTF-8
	 * note with an encoded line break, and a vendor property whose value holds a semicolon; the
	 * tests expect each of these to come back unchanged.
	 */
	static final String CONTACT = "BEGIN:VCARD\r\n"
			+ "VERSION:2.1\r\n"
			+ "N:Doe;John;;;\r\n"
			+ "ORG:Acme\r\n"
			+ "TEL;WORK;VOICE:+4930123\r\n"
			+ "TEL;CELL:+49170555\r\n"
			+ "EMAIL;INTERNET:john@acme.example\r\n"
			+ "ADR;HOME:;;Main St 1;Berlin;;10115;Germany\r\n"
			+ "BDAY:19700131\r\n"
			+ "NOTE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Gr=C3=BC=C3=9Fe=0D=0Aline two\r\n"
			+ "X-SONY-CUSTOM;FOO=bar:keep;me\r\n"
			+ "X-IRMC-LUID:000012\r\n"
			+ "END:VCARD\r\n";

	/**
	 * One calendar holding both an event and a task, so a single read yields two cards; times
	 * carry the UTC suffix Z, and the alarm has three empty fields after its time.
	 */
	static final String CALENDAR = "BEGIN:VCALENDAR\r\n"
			+ "VERSION:1.0\r\n"
			+ "BEGIN:VEVENT\r\n"
			+ "SUMMARY:Standup\r\n"
			+ "DTSTART:20070105T090000Z\r\n"
			+ "DTEND:20070105T091500Z\r\n"
			+ "AALARM:20070105T084500Z;;;\r\n"
			+ "RRULE:W1 MO WE FR #0\r\n"
			+ "X-IRMC-LUID:100\r\n"
			+ "END:VEVENT\r\n"
			+ "BEGIN:VTODO\r\n"
			+ "SUMMARY:Report\r\n"
			+ "DUE:20070110T120000Z\r\n"
			+ "STATUS:NEEDS ACTION\r\n"
			+ "END:VTODO\r\n"
			+ "END:VCALENDAR\r\n";

	/**
	 * Fails the test unless the text yields exactly one card, so callers can use the result
	 * without checking the list.
	 */
	private static VCard one(VType type, String text) throws VCardException {
		List<VCard> cards = VCard.read(VCardConfiguration.getConfiguration(type), text);
		assertEquals(1, cards.size());
		return cards.get(0);
	}

	@Test
	public void contactKeepsEveryValueThroughReadAndWrite() throws Exception {
		VCard card = one(VType.CONTACT, CONTACT);
		VCard again = one(VType.CONTACT, card.write());
		// Every check runs on both the parsed card and a card re-read from its own output, so
		// write must keep everything that read produced.
		for (VCard c : Arrays.asList(card, again)) {
			assertTrue(c.hasType(VType.CONTACT));
			VCardStructuredValue n = (VCardStructuredValue) c.getProperty("N").getValue();
			assertEquals("Doe", n.get("Family"));
			assertEquals("John", n.get("Given"));
			assertEquals("Acme", c.getProperty("ORG").getValue());
			assertEquals("+4930123", c.getProperty("TEL", "work").getValue());
			assertEquals("+49170555", c.getProperty("TEL", "CELL").getValue());
			assertEquals("john@acme.example", c.getProperty("EMAIL", "INTERNET").getValue());
			Calendar bday = (Calendar) c.getProperty("BDAY").getValue();
			assertEquals(1970, bday.get(Calendar.YEAR));
			assertEquals(31, bday.get(Calendar.DAY_OF_MONTH));
			// The expected text shows the note decoded as UTF-8, with the encoded =0D=0A turned
			// into a real CRLF inside the value.
			assertEquals("Grüße\r\nline two", c.getProperty("NOTE").getValue());
			// The vendor value comes back whole with its semicolon, not split into fields.
			assertEquals("keep;me", c.getProperty("X-SONY-CUSTOM").getValue());
			assertEquals("000012", c.getProperty("X-IRMC-LUID").getValue());
		}
		// The output must repeat the unknown parameter FOO=bar and the original spelling and order
		// of the TEL type parameters, not only the values.
		assertTrue(card.write().contains("X-SONY-CUSTOM;FOO=bar:keep;me\r\n"));
		assertTrue(card.write().contains("TEL;WORK;VOICE:+4930123\r\n"));
	}

	@Test
	public void propertyIsFoundByTypeIgnoringCase() throws Exception {
		VCard card = one(VType.CONTACT, CONTACT);
		VCardProperty adr = card.getProperty("ADR", "home");
		assertEquals("Berlin", ((VCardStructuredValue) adr.getValue()).get("Locality"));
		assertEquals("Main St 1", ((VCardStructuredValue) adr.getValue()).get("Street"));
		// An address typed only HOME does not answer a WORK lookup, and the miss gives null rather
		// than an exception.
		assertNull(card.getProperty("ADR", "WORK"));
		// getTypes holds the upper-case form as written, although the lookup above used "home".
		assertTrue(adr.getTypes().contains("HOME"));
	}

	@Test
	public void addPropertyReplacesSameNameAndTypeAndRemovesOnNull() throws Exception {
		VCard card = one(VType.CONTACT, CONTACT);
		VCardParameters cell = new VCardParameters();
		cell.addParameter("TYPE", "CELL");
		// A TEL typed CELL replaces the existing CELL number instead of being appended, so the
		// count stays at 2 (one WORK, one CELL).
		card.addProperty("TEL", cell, "+49170999");
		assertEquals(2, card.getPropertyList("TEL").size());
		assertEquals("+49170999", card.getProperty("TEL", "CELL").getValue());
		VCardParameters work = new VCardParameters();
		work.addParameter("TYPE", "WORK");
		card.addProperty("TEL", work, "+4930999");
		assertEquals("+4930999", card.getProperty("TEL", "WORK").getValue());
		assertEquals(2, card.getPropertyList("TEL").size());
		// A null value removes the property with that name and type; the ORG case below shows that
		// an empty string removes it too.
		card.addProperty("TEL", cell, null);
		assertNull(card.getProperty("TEL", "CELL"));
		card.addProperty("ORG", new VCardParameters(), "");
		assertNull(card.getProperty("ORG"));
		VCardParameters fax = new VCardParameters();
		fax.addParameter("TYPE", "FAX");
		// FAX is a new type, so it is added beside the others and must survive a write and
		// re-read.
		card.addProperty("TEL", fax, "+4930111");
		assertTrue(one(VType.CONTACT, card.write()).getProperty("TEL", "FAX") != null);
	}

	@Test
	public void calendarGivesOneTypedCardPerComponentAndWritesItBack() throws Exception {
		// Read under the EVENT configuration, the VTODO still comes back as a card typed TASK, so
		// the configuration does not filter out components.
		List<VCard> cards = VCard.read(VCardConfiguration.getConfiguration(VType.EVENT), CALENDAR);
		assertEquals(2, cards.size());
		VCard event = cards.get(0);
		VCard task = cards.get(1);
		assertTrue(event.hasType(VType.EVENT) && !event.hasType(VType.TASK));
		assertTrue(task.hasType(VType.TASK) && !task.hasType(VType.EVENT));
		// The VERSION of the enclosing VCALENDAR is found on each component card, here on the
		// task.
		assertEquals("1.0", task.getProperty("VERSION").getValue());
		Calendar start = (Calendar) event.getProperty("DTSTART").getValue();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(2007, Calendar.JANUARY, 5, 9, 0, 0);
		// The parsed start must be the same instant as one built in UTC, whatever the JVM's
		// default time zone is.
		assertEquals(utc.getTimeInMillis(), start.getTimeInMillis());
		Calendar alarm = (Calendar) event.getProperty("AALARM").getValue();
		// The alarm at 08:45 and the start at 09:00 are 15 minutes apart: 15 × 60000 = 900000 ms.
		assertEquals(15 * 60000L, start.getTimeInMillis() - alarm.getTimeInMillis());
		Recurrence r = (Recurrence) event.getProperty("RRULE").getValue();
		assertEquals(VRecurrence.RecurrenceType.WEEKLY, r.getType());
		// MO, WE and FR are held as 1, 3 and 5, not as Calendar's day constants (where MONDAY is
		// 2).
		assertEquals("[1, 3, 5]", r.getWeekdays().toString());
		assertEquals(Integer.valueOf(0), r.getDuration());
		String written = event.write();
		assertTrue(written, written.startsWith("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n"));
		assertTrue(written, written.contains("DTSTART:20070105T090000Z\r\n"));
		// The written alarm drops the three empty trailing fields of the input.
		assertTrue(written, written.contains("AALARM:20070105T084500Z\r\n"));
		assertTrue(written, written.contains("RRULE:W1 MO WE FR #0\r\n"));
		// A single component is written wrapped in its own VCALENDAR with VERSION 1.0.
		assertTrue(written, written.endsWith("END:VEVENT\r\nEND:VCALENDAR\r\n"));
		VCard taskAgain = one(VType.TASK, task.write());
		// A STATUS value containing a space must survive the task's round trip.
		assertEquals("NEEDS ACTION", taskAgain.getProperty("STATUS").getValue());
		assertTrue(task.write().contains("DUE:20070110T120000Z\r\n"));
	}

	@Test
	public void everyRecurrenceFormReadsAndWritesBack() throws Exception {
		// Each rule must format back to exactly its input. Together they cover daily, weekly,
		// monthly by position and by day, yearly by day and by month, negative positions such as
		// 1-, and an end time in place of a #count.
		String[] rules = {"D2 #5", "W1 SU SA #0", "MP1 1+ MO #0", "MP2 1- FR #3", "MD1 15 #0", "MD1 1- #0",
				"YD1 100 #0", "YM1 6 #0", "W1 TU 20071231T000000Z"};
		for (String rule : rules) {
			Recurrence r = (Recurrence) VRecurrence.RECURRENCE.parse(rule);
			assertEquals(rule, VRecurrence.RECURRENCE.format(r));
		}
		Recurrence mp = (Recurrence) VRecurrence.RECURRENCE.parse("MP2 1- FR #3");
		assertEquals(VRecurrence.RecurrenceType.MONTHLYBYPOS, mp.getType());
		assertEquals(2, mp.getInterval());
		// The position 1- is read as the occurrence -1.
		assertEquals("[-1]", mp.getOccurrences().toString());
		// For month days, 1- becomes a map entry from 1 to "-", and a rule without a #count still
		// parses.
		assertEquals("{1=-}", ((Recurrence) VRecurrence.RECURRENCE.parse("MD1 1-")).getMonthdays().toString());
		assertEquals("[100]", ((Recurrence) VRecurrence.RECURRENCE.parse("YD1 100")).getYearDays().toString());
	}

}
