/*
 * A record exchanged by synchronization: identity through UID and name, a last modification time,
 * and typed access to named attributes.
 */
package local.tomas.mobile.sync.obj;

import java.sql.Timestamp;

public interface SyncObject {

    String getUID();
    String getName();
    Timestamp getLastModificationTime();
    <T> T getAttribute(String name, Class<T> type);
    <T> void setAttribute(String name, T value, Class<T> type);

}
