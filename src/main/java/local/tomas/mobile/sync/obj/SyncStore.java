package local.tomas.mobile.sync.obj;

import java.util.Collection;
import java.util.Map;

import local.tomas.mobile.sync.SyncException;

/**
 * Common interface for sync store (i.e. a set of objects).
 */
public interface SyncStore {
    /**
     * Close the store, release resources.
     */
    void close();

    /**
     * @return A collection of descriptions of all attributes known for objects in this store.
     * @throws SyncException
     */
    Collection<SyncFieldDescription> getFieldDescriptions() throws SyncException;

    /**
     * @param uid ID of the object
     * @return An object with given ID, null if one does not exist.
     * @throws SyncException
     */
    SyncObject getObject(String uid) throws SyncException;

    /**
     * @param uids IDs to search for
     * @return A map of matching objects (ID -> object). Objects with id that is not found in the store are not in the map.
     * @throws SyncException
     */
    Map<String, SyncObject> getObjects(String[] uids) throws SyncException;

    /**
     * !!it can beVery time consuming!!
     * @return A map of all objects in the store (ID -> object).
     * @throws SyncException
     */
    Map<String, SyncObject> getAllObjects() throws SyncException;

    /**
     * Creates a new object in the store.
     * @return New object, not added, but ready to fill in attributes.
     * @throws SyncException
     */
    SyncObject createObject() throws SyncException;

    /**
     * @return True if this store can be requested for changes using {@link #getChangeCounter} and {@link #getChangeLog}.
     * @throws SyncException
     */
    boolean isChangeCounterSupported() throws SyncException;

    /**
     * @return True if this store reports last modification time on objects.
     * @throws SyncException
     */
    boolean isTimestampSupported() throws SyncException;

    /**
     * @return Number describing a "version" of the database for supporting incremental sync.
     * @throws SyncException
     */
    Long getChangeCounter() throws SyncException;

    /**
     * @return ID that might be used to check if the database was replaced or restored from backup.
     *         Sync change counters are valid only when associated with same database ID.
     * @throws SyncException
     */
    String getDatabaseId() throws SyncException;

    /**
     * @param changeCounter Old change counter
     * @return All changes from the old change counter.
     * @throws SyncException
     */
    ChangeLog getChangeLog(long changeCounter) throws SyncException;

    /**
     * Saves an object (update if it exists already, add if not).
     * @param object Object to save.
     * @param ifLessThanVersion If specified, do saving only if actual version of the store is less than expected. Error is thrown otherwise.
     * @return Actual changeCounter after update.
     * @throws SyncException
     */
    Long saveObject(SyncObject object, Long ifLessThanVersion) throws SyncException;

    /**
     * Deletes an object from this store.
     * @param uid UID of the object to delete
     * @param force If false, then object may be just marked as deleted.
     * @param ifLessThanVersion If specified, do saving only if actual version of the store is less than expected. Error is thrown otherwise.
     * @return Actual changeCounter after delete.
     * @throws SyncException If object does not exist in the store.
     */
    Long deleteObject(String uid, boolean force, Long ifLessThanVersion) throws SyncException;

    /**
     * @return Normalizer for normalization of sync objects from this store.
     */
    ObjectNormalizer getNormalizer();
}
