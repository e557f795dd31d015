/*
 * Tests JdbcSynchronizerStore on an H2 in-memory database named freshly for each test. newStore
 * binds a store to the shared data source with table prefix t_ and calls init. The helpers save a
 * partnership whose mobile counter is 7 and records whose mobile counter is 3, so reads can be
 * checked against those values. The tests cover a repeated init, partnership lookup and update,
 * record lookup scoped to one partnership, deleting a partnership with its records, and the
 * session count around commit and rollback.
 */
package local.tomas.mobile.sync.synchronizer.store.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.UUID;

import local.tomas.mobile.sync.synchronizer.store.beans.SyncPartnership;
import local.tomas.mobile.sync.synchronizer.store.beans.SyncRecord;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class JdbcSynchronizerStoreTest {

	private DriverManagerDataSource ds;

	private JdbcSynchronizerStore store;

	@Before
	public void setUp() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the database alive between connections, so a second store on the
		// same data source sees the first store's tables and rows.
		ds = new DriverManagerDataSource("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
		store = newStore();
	}

	private JdbcSynchronizerStore newStore() throws Exception {
		JdbcSynchronizerStore s = new JdbcSynchronizerStore();
		s.setDataSource(ds);
		s.setTablePrefix("t_");
		s.init();
		return s;
	}

	private SyncPartnership partnership(String name, String type) throws Exception {
		SyncPartnership p = new SyncPartnership();
		p.setName(name);
		p.setType(type);
		p.setMobileChangeCounter(7L);
		// Saving assigns the id, which record() and the lookups below depend on.
		store.savePartnership(p);
		return p;
	}

	private SyncRecord record(SyncPartnership p, String desktopUID, String mobileUID) throws Exception {
		SyncRecord r = new SyncRecord();
		r.setPartnershipId(p.getId());
		r.setDesktopUID(desktopUID);
		r.setMobileUID(mobileUID);
		r.setMobileChangeCounter(3L);
		store.saveRecord(r);
		return r;
	}

	@Test
	public void initCreatesTablesOnceAndKeepsData() throws Exception {
		SyncPartnership p = partnership("k750", "contacts");
		// A second store running init on the same database must not recreate or empty the tables:
		// the first store still finds the partnership.
		newStore();
		assertEquals(1, store.getAllPartnerships().size());
		assertEquals("k750", store.getPartnershipById(p.getId()).getName());
	}

	@Test
	public void partnershipIsSavedFoundByNameAndTypeAndUpdated() throws Exception {
		SyncPartnership p = partnership("k750", "contacts");
		assertNotNull(p.getId());
		// A lookup needs both name and type, so the same name with another type finds nothing.
		assertNull(store.getPartnershipByName("k750", "calendar"));
		SyncPartnership found = store.getPartnershipByName("k750", "contacts");
		assertEquals(p.getId(), found.getId());
		assertEquals(Long.valueOf(7), found.getMobileChangeCounter());
		// A counter that was never set reads back as null, not zero.
		assertNull(found.getDesktopChangeCounter());
		found.setMobileSerialNo("SN1");
		found.setMobileChangeCounter(9L);
		store.savePartnership(found);
		SyncPartnership updated = store.getPartnershipById(p.getId());
		assertEquals("SN1", updated.getMobileSerialNo());
		assertEquals(Long.valueOf(9), updated.getMobileChangeCounter());
		// Saving the loaded partnership again updates its row instead of adding a second one.
		assertEquals(1, store.getAllPartnerships().size());
	}

	@Test
	public void recordsAreFoundListedPerPartnershipAndDeleted() throws Exception {
		SyncPartnership p = partnership("k750", "contacts");
		SyncPartnership other = partnership("k750", "tasks");
		SyncRecord r = record(p, "D1", "M1");
		record(p, "D2", "M2");
		// The other partnership reuses the UIDs D1 and M1, so the lookups and counts below pass
		// only if they are scoped by partnership id.
		record(other, "D1", "M1");
		assertEquals(r.getId(), store.getRecordByDesktopUID(p.getId(), "D1").getId());
		assertEquals("D1", store.getRecordByMobileUID(p.getId(), "M1").getDesktopUID());
		assertEquals(Long.valueOf(3), store.getRecordById(r.getId()).getMobileChangeCounter());
		assertNull(store.getRecordByMobileUID(p.getId(), "M9"));
		assertEquals(2, store.getAllRecords(p.getId()).size());
		store.deleteRecord(r.getId());
		assertNull(store.getRecordById(r.getId()));
		assertEquals(1, store.getAllRecords(p.getId()).size());
		assertEquals(1, store.getAllRecords(other.getId()).size());
	}

	@Test
	public void deletePartnershipRemovesItsRecords() throws Exception {
		SyncPartnership p = partnership("k750", "contacts");
		SyncPartnership other = partnership("k750", "tasks");
		record(p, "D1", "M1");
		record(other, "D2", "M2");
		// Deleting one partnership removes its records but leaves the other partnership's record
		// in place.
		store.deletePartnership(p.getId());
		assertNull(store.getPartnershipById(p.getId()));
		assertEquals(0, store.getAllRecords(p.getId()).size());
		assertEquals(1, store.getAllRecords(other.getId()).size());
	}

	@Test
	public void commitAndRollbackLeaveNoConnectionOpen() throws Exception {
		JdbcTemplate sessions = new JdbcTemplate(ds);
		// Counts open H2 sessions before and after; commit and rollback with no work pending must
		// leave the count where it was.
		String count = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
		int open = sessions.queryForInt(count);
		store.commit();
		store.rollback();
		assertEquals(open, sessions.queryForInt(count));
	}
}
