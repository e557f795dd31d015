/*
 * Holds one partner's desktop and mobile combined stores. PartnerConfigurationDictionary
 * intersects the keys of their store maps to find the types both sides share.
 */
package local.tomas.mobile.sync.synchronizer;

import local.tomas.mobile.sync.obj.CombinedStore;

public class MultipartPartnerConfiguration {

	private CombinedStore desktopStore;
	private CombinedStore mobileStore;

	public CombinedStore getDesktopStore() {
		return desktopStore;
	}

	public void setDesktopStore(CombinedStore desktopStore) {
		this.desktopStore = desktopStore;
	}

	public CombinedStore getMobileStore() {
		return mobileStore;
	}

	public void setMobileStore(CombinedStore mobileStore) {
		this.mobileStore = mobileStore;
	}

}
