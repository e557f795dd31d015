/*
 * Marks which side of a synchronization a store or listener belongs to.
 */
package local.tomas.mobile.sync.synchronizer;

public enum PartnerType {
	DESKTOP, MOBILE
}
