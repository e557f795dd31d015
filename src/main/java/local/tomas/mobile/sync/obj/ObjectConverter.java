/*
 * Two-way conversion between an arbitrary value and type T.
 */
package local.tomas.mobile.sync.obj;

public interface ObjectConverter<T> {

    T fromObject(Object obj);

    Object toObject(T obj);

}
