/*
 * Passes one shared OutlookInstance to every sub-store of a combined store. Both setting the
 * instance and replacing the store map run the same propagation, so the two setters can be called
 * in either order.
 */
package local.tomas.mobile.sync.obj.desktop;

import java.util.Map;

import local.tomas.mobile.sync.obj.CombinedStore;
import local.tomas.mobile.sync.obj.SyncStore;

public class CombinedOutlookStore extends CombinedStore {
	private OutlookInstance instance = null;

	public OutlookInstance getInstance() {
		return this.instance;
	}

	public void setInstance(OutlookInstance instance) {
		this.instance = instance;
		init();
	}

	@Override
	public void setStore(Map<String, SyncStore> store) {
		super.setStore(store);
		init();
	}

	/**
	 * Each value in the store map must be an OutlookSyncStore, or the cast throws
	 * ClassCastException.
	 */
	private void init() {
		for (SyncStore store : getStore().values()) {
			((OutlookSyncStore)store).setInstance(this.instance);
		}
	}
}
