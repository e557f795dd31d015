/*
 * Converts between a store-specific SyncObject and a NormalizedSyncObject in both directions, each
 * method taking a reverse flag; either may throw SyncException.
 */
package local.tomas.mobile.sync.obj;

import local.tomas.mobile.sync.SyncException;

public interface ObjectNormalizer {

    void normalize(SyncObject source, NormalizedSyncObject target, boolean reverse) throws SyncException;

    void denormalize(NormalizedSyncObject source, SyncObject target, boolean reverse) throws SyncException;

}
