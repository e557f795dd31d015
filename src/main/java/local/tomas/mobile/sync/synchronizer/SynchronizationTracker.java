/*
 * State for one run: the change counters of both sides, the partnership record, and a set of
 * exception keys.
 */
package local.tomas.mobile.sync.synchronizer;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import local.tomas.mobile.sync.synchronizer.store.beans.SyncPartnership;

class SynchronizationTracker {

	public Long desktopChangeCounter = null;
	public Long mobileChangeCounter = null;
	public SyncPartnership partnership = null;
	private Set<String> except = new HashSet<String>();

	public boolean isException(String key) {
		return except.contains(key);
	}

	public void addException(String key) {
		except.add(key);
	}

	public void clearExceptions() {
		except.clear();
	}

	/**
	 * Copies both change counters and the current time into the partnership; partnership must be
	 * set before this is called.
	 */
	public void updatePartner() {
		partnership.setDesktopChangeCounter(desktopChangeCounter);
		partnership.setMobileChangeCounter(mobileChangeCounter);
		partnership.setSyncTimestamp(new Timestamp(System.currentTimeMillis()));
	}

}
