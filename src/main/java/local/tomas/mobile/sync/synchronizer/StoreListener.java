/*
 * Notified of each object created, updated or deleted in a store.
 */
package local.tomas.mobile.sync.synchronizer;

public interface StoreListener {

	void created(String uid, String name);
	void updated(String uid, String name);
	void deleted(String uid, String name);

}
