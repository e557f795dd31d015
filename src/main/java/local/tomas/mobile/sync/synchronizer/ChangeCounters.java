/*
 * Mutable tally of deletes, creates and updates for one side of a synchronization; all three start
 * at zero, and clear resets them.
 */
package local.tomas.mobile.sync.synchronizer;

public class ChangeCounters {

	private int deletes = 0;
	private int creates = 0;
	private int updates = 0;

	public int getCreates() {
		return creates;
	}

	public int getDeletes() {
		return deletes;
	}

	public int getUpdates() {
		return updates;
	}

	public void incDeletes() {
		deletes++;
	}

	public void incCreates() {
		creates++;
	}

	public void incUpdates() {
		updates++;
	}

	public void clear() {
		deletes = 0;
		creates = 0;
		updates = 0;
	}

}
