/*
 * Maps a Class to its converter. getConverter looks up the exact class in this factory, then asks
 * each parent in turn, and throws RuntimeException when none of them has one. Subclasses fill the
 * map in their constructors.
 */
package local.tomas.mobile.sync.obj;

import java.util.HashMap;
import java.util.Map;

public abstract class ObjectConverterFactory {

    /**
     * Keyed by exact class, so a converter registered for Integer does not serve Number or int.
     */
    protected final Map<Class, ObjectConverter> converters = new HashMap<Class, ObjectConverter>();

    protected ObjectConverterFactory parent = null;

    // unwraps an array to its first element, or null if it is empty
    protected static Object fromArray(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj.getClass().isArray()) {
            Object[] arr = (Object[]) obj;
            if (arr.length == 0) {
                obj = null;
            } else {
                obj = arr[0];
            }
        }
        return obj;
    }

    public ObjectConverterFactory getParent() {
        return parent;
    }

    public void setParent(ObjectConverterFactory parent) {
        this.parent = parent;
    }

    /**
     * The unchecked cast relies on each map key being paired with a converter for that same type.
     */
    public <T> ObjectConverter<T> getConverter(Class<T> type) {
        ObjectConverter<T> converter = (ObjectConverter<T>) converters.get(type);
        if (converter != null) {
            return converter;
        }
        if (parent != null) {
            return parent.getConverter(type);
        }
        throw new RuntimeException("no converter for " + type);
    }

}
