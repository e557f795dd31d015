/*
 * Decides how to settle a conflicting pair of desktop and mobile objects; resolve returns one of
 * the four constants below.
 */
package local.tomas.mobile.sync.synchronizer;

import local.tomas.mobile.sync.obj.SyncObject;

public interface ConflictHandler {

	public static final int NOOP = 0;
	public static final int USE_DESKTOP = 1;
	public static final int USE_MOBILE = 2;
	public static final int CANCEL = 3;

	public int resolve(SyncObject desktopObject, SyncObject mobileObject);

}
