/*
 * Pairs a mobile store with a desktop store and holds a transformation for each direction. If no
 * transformation has been set, the getter builds a NormalizingTransformation from the two stores'
 * normalizers, with the source side first, and caches it. Both stores must therefore be set before
 * the first getter call.
 */
package local.tomas.mobile.sync.synchronizer;

import local.tomas.mobile.sync.obj.ObjectTransformation;
import local.tomas.mobile.sync.obj.SyncStore;
import local.tomas.mobile.sync.trans.NormalizingTransformation;

public class PartnerConfiguration {

	private SyncStore mobileStore;
	private SyncStore desktopStore;

	/**
	 * Null means the getter builds the default on demand; a setter can supply a custom
	 * transformation, and setting null again restores the default on the next get.
	 */
	private ObjectTransformation desktop2mobile = null;
	private ObjectTransformation mobile2desktop = null;

	public ObjectTransformation getDesktop2mobile() {
		if (desktop2mobile == null)
			desktop2mobile = new NormalizingTransformation(desktopStore.getNormalizer(), mobileStore.getNormalizer());
		return desktop2mobile;
	}

	public SyncStore getDesktopStore() {
		return desktopStore;
	}

	public void setDesktopStore(SyncStore desktopStore) {
		this.desktopStore = desktopStore;
	}

	public ObjectTransformation getMobile2desktop() {
		if (mobile2desktop == null)
			mobile2desktop = new NormalizingTransformation(mobileStore.getNormalizer(), desktopStore.getNormalizer());
		return mobile2desktop;
	}

	public SyncStore getMobileStore() {
		return mobileStore;
	}

	public void setMobileStore(SyncStore mobileStore) {
		this.mobileStore = mobileStore;
	}

	public void setDesktop2mobile(ObjectTransformation desktop2mobile) {
		this.desktop2mobile = desktop2mobile;
	}

	public void setMobile2desktop(ObjectTransformation mobile2desktop) {
		this.mobile2desktop = mobile2desktop;
	}

}
