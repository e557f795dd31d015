/*
 * Counts store changes per side. getStoreListener hands out a listener bound to either the desktop
 * or the mobile ChangeCounters, and each created, updated or deleted call increments the matching
 * counter. Start and finish events do nothing, so counts keep growing across operations until
 * clear is called on the counters.
 */
package local.tomas.mobile.sync.synchronizer;

public class SynchronizationCounters implements SynchronizationListener {

	/**
	 * Ignores the uid and name and only counts the calls.
	 */
	private static class StoreCounterListener implements StoreListener {

		private final ChangeCounters cc;

		public StoreCounterListener(ChangeCounters cc) {
			this.cc = cc;
		}

		public void created(String uid, String name) {
			cc.incCreates();
		}

		public void deleted(String uid, String name) {
			cc.incDeletes();
		}

		public void updated(String uid, String name) {
			cc.incUpdates();
		}

	}

	private ChangeCounters desktopCounters = new ChangeCounters();
	private ChangeCounters mobileCounters = new ChangeCounters();

	private StoreCounterListener desktopListener = new StoreCounterListener(desktopCounters);
	private StoreCounterListener mobileListener = new StoreCounterListener(mobileCounters);

	public ChangeCounters getDesktopCounters() {
		return desktopCounters;
	}

	public ChangeCounters getMobileCounters() {
		return mobileCounters;
	}

	public void started(String operation, SynchronizationParams params) {
	}

	public void finished(String operation, SynchronizationParams params) {
	}

	/**
	 * Any other value, including null, throws IllegalArgumentException.
	 */
	public StoreListener getStoreListener(PartnerType partnerType) {
		if (partnerType == PartnerType.DESKTOP)
			return desktopListener;
		else if (partnerType == PartnerType.MOBILE)
			return mobileListener;
		else
			throw new IllegalArgumentException("Bad partner type");
	}

}
