/*
 * Runs the Synchronizer end to end between two Outlook contact stores kept as text files. The
 * desktop side is the Contacts folder under the temporary root, and the mobile side is its
 * Contacts/Mobile subfolder. Sync state lives in a fresh H2 in-memory database for each test, and
 * conflicts go to DesktopPriorityHandler. The test copies the one desktop contact to the mobile
 * side, edits that copy on disk, syncs, and checks that the edit reached the desktop file. It then
 * repeats the edit and sync after a copy back to the desktop.
 */
package local.tomas.mobile.sync.synchronizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import local.tomas.mobile.sync.obj.SyncStore;
import local.tomas.mobile.sync.obj.desktop.CombinedOutlookStore;
import local.tomas.mobile.sync.obj.desktop.OutlookContactStore;
import local.tomas.mobile.sync.obj.desktop.OutlookInstance;
import local.tomas.mobile.sync.obj.desktop.OutlookStoresTest;
import local.tomas.mobile.sync.synchronizer.conflicthandler.DesktopPriorityHandler;
import local.tomas.mobile.sync.synchronizer.impl.PartnerConfigurationFactoryImpl;
import local.tomas.mobile.sync.synchronizer.store.impl.JdbcSynchronizerStore;
import local.tomas.mobile.sync.trans.OutlookContactTransformation;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * A partner whose mobile side has timestamps but no change counter: a second Outlook contacts
 * folder.
 */
public class SynchronizerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Synchronizer synchronizer;

	private PartnerConfigurationFactoryImpl factory;

	private File mobileDir;

	@Before
	public void setUp() throws Exception {
		// Sets outlook.dir before any Outlook store is created, pointing it at the temporary root
		// where Contacts/jane.txt is written next.
		System.setProperty("outlook.dir", tmp.getRoot().getPath());
		OutlookStoresTest.write(new File(tmp.getRoot(), "Contacts"), "jane.txt", "LastName: Doe\nFirstName: Jane\n");
		mobileDir = new File(tmp.getRoot(), "Contacts/Mobile");
		mobileDir.mkdirs();
		JdbcSynchronizerStore syncStore = new JdbcSynchronizerStore();
		// A random database name keeps tests apart, and DB_CLOSE_DELAY=-1 keeps the in-memory
		// database alive while no connection is open.
		syncStore.setDataSource(new DriverManagerDataSource("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1"));
		syncStore.setTablePrefix("t_");
		syncStore.init();
		synchronizer = new Synchronizer();
		synchronizer.setSyncStore(syncStore);
		synchronizer.setConflictHandler(new DesktopPriorityHandler());
		OutlookInstance outlook = new OutlookInstance();
		MultipartPartnerConfiguration partner = new MultipartPartnerConfiguration();
		// Both sides share one OutlookInstance and differ only in folder: null for the desktop and
		// Contacts/Mobile for the mobile side.
		partner.setDesktopStore(combined(outlook, null));
		partner.setMobileStore(combined(outlook, "Contacts/Mobile"));
		Map<String, MultipartPartnerConfiguration> partners = new HashMap<String, MultipartPartnerConfiguration>();
		// The key "copy" and the store key "contacts" used in combined() are the partner name and
		// type that run() passes in.
		partners.put("copy", partner);
		factory = new PartnerConfigurationFactoryImpl();
		factory.setPartnerConfigurations(new PartnerConfigurationDictionary(partners));
	}

	private static CombinedOutlookStore combined(OutlookInstance outlook, String folder) {
		OutlookContactStore contacts = new OutlookContactStore();
		contacts.setFolder(folder);
		contacts.setNormalizer(new OutlookContactTransformation());
		CombinedOutlookStore store = new CombinedOutlookStore();
		store.setStore(Collections.<String, SyncStore>singletonMap("contacts", contacts));
		store.setInstance(outlook);
		return store;
	}

	private void run(String command) throws Exception {
		SynchronizationParams params = new SynchronizationParams();
		params.setPartnerName("copy");
		params.setPartnerType("contacts");
		params.setCommand(command);
		synchronizer.run(factory, params);
	}

	private void editMobileCopy(String from, String to) throws Exception {
		// Waits over one second so the edited file's timestamp is later than the last run, even
		// where times are kept to whole seconds.
		Thread.sleep(1100);
		// The mobile folder holds exactly one file here, as the test's first assertion checks.
		File copy = mobileDir.listFiles()[0];
		String text = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
		Files.write(copy.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void mobileEditAfterACopyReachesTheDesktop() throws Exception {
		run("to-mobile");
		assertEquals(1, mobileDir.listFiles().length);
		editMobileCopy("Jane", "Janet");
		run("sync");
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "Contacts/jane.txt").toPath())).contains("Janet"));
		run("to-desktop");
		editMobileCopy("Janet", "Joan");
		run("sync");
		// Only files count, so the Mobile subfolder is left out; a single file holding the new
		// name shows the sync changed the existing entry instead of adding a second one.
		File[] desktop = new File(tmp.getRoot(), "Contacts").listFiles(File::isFile);
		assertEquals(1, desktop.length);
		assertTrue(new String(Files.readAllBytes(desktop[0].toPath())).contains("Joan"));
	}

}
