/*
 * Told when an operation starts and when it finishes, and supplies the store listener for each
 * side.
 */
package local.tomas.mobile.sync.synchronizer;

public interface SynchronizationListener {

	void started(String operation, SynchronizationParams params);
	void finished(String operation, SynchronizationParams params);
	StoreListener getStoreListener(PartnerType partnerType);

}
