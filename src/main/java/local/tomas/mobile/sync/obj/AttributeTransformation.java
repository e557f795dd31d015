/*
 * Contract for moving one named attribute of a source object into a named attribute of a target
 * object, typed by T.
 */
package local.tomas.mobile.sync.obj;

import local.tomas.mobile.sync.SyncException;

public interface AttributeTransformation<T> {

    void transform(SyncObject sourceObject, String sourceAttribute, SyncObject targetObject, String targetAttribute, Class<T> type) throws SyncException;
    
}
