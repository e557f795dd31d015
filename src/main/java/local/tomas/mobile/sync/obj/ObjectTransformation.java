/*
 * Contract for a transformation from a source to a target object, with a reverse flag.
 */
package local.tomas.mobile.sync.obj;

import local.tomas.mobile.sync.SyncException;

public interface ObjectTransformation {

    void transform(SyncObject source, SyncObject target, boolean reverse) throws SyncException;

}
