/*
 * Tests the batch program end to end, with the k750 profile. Each test starts from the same four
 * seed files under data/: two on the phone side and two on the Outlook side. A test calls
 * BatchSynchronizer.main with command arguments, then checks the printed counters and the files
 * left on each side. Tests repeat a run to show that a sync after no change reports all zeros.
 */
package local.tomas.mobile.sync.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the program as a user does, with the shipped conf/sync-beans.xml, in a working directory
 * under target/.
 */
public class BatchSynchronizerTest {

	private static final File DATA = new File("data");

	@Before
	public void setUp() throws IOException {
		// OutlookStoresTest sets this property to its own temporary folder; clearing it keeps that
		// value out of these runs.
		System.clearProperty("outlook.dir");
		if (DATA.exists()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(DATA.toPath())) {
				// The reverse sort puts each child path before its parent, so files are deleted
				// before their directories.
				paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
		// The seeds are one phone contact, one phone task, one Outlook contact and one recurring
		// Outlook event, so the first sync creates two records on each side.
		write("phone/pb/alice.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;Alice\r\nTEL;CELL:+49170555\r\nEND:VCARD\r\n");
		write("phone/cal/milk.vcs", "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VTODO\r\nSUMMARY:Buy milk\r\n"
				+ "DUE:20270110T120000\r\nEND:VTODO\r\nEND:VCALENDAR\r\n");
		write("outlook/Contacts/jane.txt", "LastName: Doe\nFirstName: Jane\nCompanyName: Acme\n"
				+ "SelectedMailingAddress: 2\nBusinessAddressCity: Berlin\nEmail1Address: jane@acme.example\n");
		// Recurrence type 1 with day mask 2 is the rule the phone side later shows as W1 MO #0.
		write("outlook/Calendar/standup.txt", "Subject: Standup\nStart: 2027-01-04 09:00\nEnd: 2027-01-04 09:15\n"
				+ "IsRecurring: true\nRecurrence.RecurrenceType: 1\nRecurrence.DayOfWeekMask: 2\n");
	}

	private static File write(String path, String text) throws IOException {
		File f = new File(DATA, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush means nothing stays in the PrintStream when the buffer is read; the finally
		// block restores System.out even if main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			BatchSynchronizer.main(args);
		} finally {
			System.setOut(out);
		}
		// Carriage returns are dropped so the counters compare against '\n' line ends.
		return buffer.toString().replace("\r", "");
	}

	private static List<String> files(String dir, String suffix) {
		String[] names = new File(DATA, dir).list((d, n) -> n.endsWith(suffix));
		// list returns null for a folder that does not exist; that case counts as no files.
		return names == null ? Arrays.<String>asList() : Arrays.asList(names);
	}

	/**
	 * Returns the first file whose text contains the string, or null; each test picks a string
	 * unique to one record.
	 */
	private static String read(String dir, String containing) throws IOException {
		for (File f : new File(DATA, dir).listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			if (text.contains(containing)) {
				return text;
			}
		}
		return null;
	}

	/**
	 * The six counter lines, in the order the program prints them last.
	 */
	private static String counters(int dc, int dd, int du, int mc, int md, int mu) {
		return dc + " desktop records created\n" + dd + " desktop records deleted\n" + du + " desktop records updated\n"
				+ mc + " mobile records created\n" + md + " mobile records deleted\n" + mu + " mobile records updated\n";
	}

	@Test
	public void syncCopiesEachSideToTheOtherAndThenChangesNothing() throws Exception {
		// endsWith is used because other lines may come before the counters. The exact match on
		// the second run shows that a run with nothing to do prints only the counters. The phone's
		// 12:00 due time is expected as midnight on the desktop side.
		assertTrue(run("-p", "k750").endsWith(counters(2, 0, 0, 2, 0, 0)));
		assertTrue(read("outlook/Contacts", "Smith").contains("MobileTelephoneNumber: +49170555"));
		assertTrue(read("outlook/Tasks", "Buy milk").contains("DueDate: 2027-01-10 00:00:00"));
		String jane = read("phone/pb", "Doe");
		assertTrue(jane, jane.contains("ORG:Acme") && jane.contains("ADR;HOME:;;;Berlin;;;")
				&& jane.contains("EMAIL;INTERNET:jane@acme.example"));
		assertTrue(read("phone/cal", "Standup").contains("RRULE:W1 MO #0"));
		assertEquals(counters(0, 0, 0, 0, 0, 0), run("-p", "k750"));
	}

	@Test
	public void editsAndDeletesCrossOnTheNextSync() throws Exception {
		run("-p", "k750");
		// Waits over a second, so the files written next carry a later modification time than the
		// first run left, at one-second resolution.
		Thread.sleep(1100);
		write("phone/pb/alice.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;Alice\r\nTEL;CELL:+49170666\r\nEND:VCARD\r\n");
		new File(DATA, "phone/cal/milk.vcs").delete();
		write("outlook/Calendar/standup.txt", "Subject: Daily standup\nIsRecurring: true\nRecurrence.RecurrenceType: 0\n");
		new File(DATA, "outlook/Contacts/jane.txt").delete();
		// The desktop deletion is the milk task and the desktop update is Alice's new number; the
		// mobile deletion is Jane and the mobile update is the standup, renamed and now daily.
		assertEquals(counters(0, 1, 1, 0, 1, 1), run("-p", "k750"));
		assertTrue(read("outlook/Contacts", "Smith").contains("+49170666"));
		assertEquals(0, files("outlook/Tasks", ".txt").size());
		assertTrue(read("phone/cal", "Daily standup").contains("RRULE:D1 #0"));
		assertEquals(1, files("phone/pb", ".vcf").size());
		// Edited again without a pause; the test still expects one desktop update.
		write("phone/pb/alice.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;Alice\r\nTEL;CELL:+49170999\r\nEND:VCARD\r\n");
		assertEquals(counters(0, 0, 1, 0, 0, 0), run("-p", "k750"));
		assertEquals(counters(0, 0, 0, 0, 0, 0), run("-p", "k750"));
	}

	@Test
	public void conflictIsSettledByTheConfiguredHandler() throws Exception {
		// The first run pairs Alice on both sides; both copies then change before the next run.
		run("-p", "k750", "-c", "contacts");
		Thread.sleep(1100);
		write("phone/pb/alice.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;Alice\r\nTEL;CELL:+49170777\r\nEND:VCARD\r\n");
		// The desktop copy of Alice is the one contact file not named jane.txt.
		File desktop = new File(DATA, "outlook/Contacts/" + files("outlook/Contacts", ".txt").stream()
				.filter(n -> !n.equals("jane.txt")).findFirst().get());
		String text = new String(Files.readAllBytes(desktop.toPath()), StandardCharsets.UTF_8);
		Files.write(desktop.toPath(), text.replace("+49170555", "+49170888").getBytes(StandardCharsets.UTF_8));
		// Only the phone is updated, and it gets the desktop number, so the shipped configuration
		// settles this conflict for the desktop.
		assertEquals(counters(0, 0, 0, 0, 0, 1), run("-p", "k750", "-c", "contacts"));
		assertTrue(read("phone/pb", "Smith").contains("TEL;CELL:+49170888"));
		assertEquals(counters(0, 0, 0, 0, 0, 0), run("-p", "k750", "-c", "contacts"));
	}

	@Test
	public void toMobileReplacesThePhonesObjects() throws Exception {
		// to-mobile makes the phone match Outlook: Jane is created there and Alice is deleted,
		// while Outlook is untouched.
		assertTrue(run("-p", "k750", "-c", "contacts=to-mobile").endsWith(counters(0, 0, 0, 1, 1, 0)));
		assertEquals(1, files("phone/pb", ".vcf").size());
		assertTrue(read("phone/pb", "Doe") != null);
		assertEquals(1, files("outlook/Contacts", ".txt").size());
	}

	@Test
	public void toDesktopReplacesTheDesktopsObjects() throws Exception {
		// to-desktop does the reverse: Alice is created in Outlook and Jane is deleted.
		assertEquals(counters(1, 1, 0, 0, 0, 0), run("-p", "k750", "-c", "contacts=to-desktop"));
		assertEquals(1, files("outlook/Contacts", ".txt").size());
		assertTrue(read("outlook/Contacts", "Smith") != null);
	}

	@Test
	public void clearMobileAndClearDesktopEmptyOneSideForEveryType() throws Exception {
		// all applies the command to every type, so both phone records go, Alice and the milk
		// task; the second run lists two types and deletes one desktop record for each.
		assertEquals(counters(0, 0, 0, 0, 2, 0), run("-p", "k750", "-c", "all=clear-mobile"));
		assertEquals(0, files("phone/pb", ".vcf").size() + files("phone/cal", ".vcs").size());
		assertEquals(counters(0, 2, 0, 0, 0, 0), run("-p", "k750", "-c", "calendar=clear-desktop", "contacts=clear-desktop"));
		assertEquals(0, files("outlook/Contacts", ".txt").size() + files("outlook/Calendar", ".txt").size());
	}

	@Test
	public void unknownCommandReportsBadOperationAndChangesNothing() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The error message goes to System.err, which is captured here the same way.
		System.setErr(new PrintStream(buffer, true));
		try {
			assertEquals(counters(0, 0, 0, 0, 0, 0), run("-p", "k750", "-c", "contacts=frobnicate"));
		} finally {
			System.setErr(err);
		}
		assertTrue(buffer.toString().contains("bad operation frobnicate"));
		assertEquals(Arrays.asList("alice.vcf"), files("phone/pb", ".vcf"));
		assertEquals(Arrays.asList("jane.txt"), files("outlook/Contacts", ".txt"));
	}

	@Test
	public void verboseListsEachOperationAndRecord() throws Exception {
		// -v prints a start and a finish line around each command and one line per changed record,
		// in command order, naming records as the program shows them, for example "Smith, Alice".
		String out = run("-p", "k750", "-v", "-c", "tasks", "contacts=clear-mobile");
		assertTrue(out, out.startsWith("started sync\ncreated desktop: Buy milk\nfinished sync\n"
				+ "started clear-mobile\ndeleted mobile: Smith, Alice\nfinished clear-mobile\n"));
		// Without -v none of these lines appear.
		assertFalse(run("-p", "k750", "-c", "calendar").contains("started"));
	}

}
