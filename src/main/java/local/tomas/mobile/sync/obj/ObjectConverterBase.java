/*
 * Base converter whose toObject returns the value unchanged, leaving only fromObject to
 * subclasses.
 */
package local.tomas.mobile.sync.obj;

public abstract class ObjectConverterBase<T> implements ObjectConverter<T> {

    @Override
    public abstract T fromObject(Object obj);

    @Override
    public Object toObject(T obj) {
        return obj;
    }

}
