/*
 * SyncObject that keeps every value in one HashMap of attributes. Name, UID and last modification
 * time are ordinary attributes under the NAME, UID and LAST_MODIFICATION_TIME keys, so getName()
 * gives the same result as getAttribute(NAME, String.class).
 */
package local.tomas.mobile.sync.obj;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class NormalizedSyncObject implements SyncObject {

    public final static String NAME = "NAME";

    public final static String UID = "UID";

    public final static String LAST_MODIFICATION_TIME = "LAST_MODIFICATION_TIME";

    private final Map<String, Object> attr = new HashMap<String, Object>();

    /**
     * A missing attribute gives null; a stored value of another type makes Class.cast throw
     * ClassCastException.
     */
    @Override
    public <T> T getAttribute(String name, Class<T> type) {
        return type.cast(attr.get(name));
    }

    /**
     * The type argument is not checked at runtime; the value, null included, is stored as given.
     */
    @Override
    public <T> void setAttribute(String name, T value, Class<T> type) {
        attr.put(name, value);
    }

    @Override
    public Timestamp getLastModificationTime() {
        return getAttribute(LAST_MODIFICATION_TIME, Timestamp.class);
    }

    @Override
    public String getName() {
        return getAttribute(NAME, String.class);        
    }
    public void setName(String name) {
        setAttribute(NAME, name, String.class);
    }

    @Override
    public String getUID() {
        return getAttribute(UID, String.class);
    }
    public void setUID(String uid) {
        setAttribute(UID, uid, String.class);
    }

}
