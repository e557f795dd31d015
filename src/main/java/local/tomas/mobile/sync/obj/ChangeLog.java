/*
 * Collects changes for one synchronization pass: each entry pairs a change kind with a uid under a
 * caller-chosen key. The entries live in a TreeMap, so getEntries iterates them in ascending key
 * order. Serial, database id, tooOld, overflow, total and maximum are plain values set and read by
 * callers; addEntry does not check or update any of them.
 */
package local.tomas.mobile.sync.obj;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ChangeLog {

    public static enum Type {
        MODIFIED,
        HARD_DELETE,
        SOFT_DELETE
    }

    public static class Entry {

        private Type mode;

        private String uid;

        public Entry(Type mode, String uid) {
            this.mode = mode;
            this.uid = uid;
        }

        public Type getMode() {
            return mode;
        }

        public String getUid() {
            return uid;
        }
    }

    private String serial = null;
    
    private String databaseID = null;

    private boolean tooOld = false;

    private boolean overflow = false;

    private int total = 0;

    /**
     * Defaults to Integer.MAX_VALUE; addEntry does not enforce it.
     */
    private int maximum = Integer.MAX_VALUE;

    /**
     * Raw Comparable keys must all be mutually comparable under natural ordering, otherwise put
     * throws ClassCastException; a null key throws NullPointerException.
     */
    private SortedMap<Comparable, Entry> entries;

    public ChangeLog() {
        entries = new TreeMap<Comparable, Entry>();
    }
    
    public String getDatabaseID() {
		return databaseID;
	}

	public void setDatabaseID(String databaseID) {
		this.databaseID = databaseID;
	}

	public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public boolean isOverflow() {
        return overflow;
    }

    public void setOverflow(boolean overflow) {
        this.overflow = overflow;
    }

    public String getSerial() {
        return serial;
    }
    
    public void setSerial(String serial) {
        this.serial = serial;
    }

    public boolean isTooOld() {
        return tooOld;
    }

    public void setTooOld(boolean tooOld) {
        this.tooOld = tooOld;
    }

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

    /**
     * A repeated key replaces the earlier entry, so only the last change recorded under that key
     * survives.
     */
    public void addEntry(Comparable key, Type type, String uid) {
        entries.put(key, new Entry(type, uid));
    }

    /**
     * Returns the live entry-set view of the map rather than a snapshot.
     */
    public Set<Map.Entry<Comparable, Entry>> getEntries() {
        return entries.entrySet();
    }

    public boolean hasEntries() {
        return !(entries.isEmpty());
    }

}
