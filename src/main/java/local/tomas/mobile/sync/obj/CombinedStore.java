/*
 * Groups several SyncStore instances under string keys; getStore(key) returns null for an unknown
 * key and setStore(key, store) replaces any store already held under that key.
 */
package local.tomas.mobile.sync.obj;

import java.util.HashMap;
import java.util.Map;

public class CombinedStore {

    private Map<String, SyncStore> store = new HashMap<String, SyncStore>();

    public Map<String, SyncStore> getStore() {
        return store;
    }

    /**
     * Replaces the whole map, so later setStore(key, ...) calls write into the caller's map.
     */
    public void setStore(Map<String, SyncStore> store) {
        this.store = store;
    }

    public SyncStore getStore(String key) {
        return store.get(key);
    }

    public void setStore(String key, SyncStore simpleStore) {
        store.put(key, simpleStore);
    }

}
