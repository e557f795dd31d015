package local.tomas.irmc;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The changes a store reports since a given change counter, keyed by the change counter of each
 * change. tooOld means the counter is older than the log reaches, so everything must be read
 * again.
 */
public class IrMCChangeLog {

	private String serial;

	private String databaseID;

	private int totalRecords;

	private int maximumRecords = Integer.MAX_VALUE;

	private boolean tooOld = false;

	private final SortedMap<Comparable, IrMCLogEntry> log = new TreeMap<Comparable, IrMCLogEntry>();

	public String getSerial() {
		return serial;
	}

	void setSerial(String serial) {
		this.serial = serial;
	}

	public String getDatabaseID() {
		return databaseID;
	}

	void setDatabaseID(String databaseID) {
		this.databaseID = databaseID;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public int getMaximumRecords() {
		return maximumRecords;
	}

	void setMaximumRecords(int maximumRecords) {
		this.maximumRecords = maximumRecords;
	}

	/**
	 * The store is full: it holds as many records as it can.
	 */
	public boolean isOverflow() {
		return totalRecords >= maximumRecords;
	}

	public boolean isTooOld() {
		return tooOld;
	}

	void setTooOld(boolean tooOld) {
		this.tooOld = tooOld;
	}

	public Collection<Map.Entry<Comparable, IrMCLogEntry>> getLog() {
		return log.entrySet();
	}

	void addEntry(Comparable key, IrMCLogEntry entry) {
		log.put(key, entry);
	}

}
