/*
 * Converts values of type T to and from JACOB COM Variants.
 */
package local.tomas.mobile.sync.obj.desktop;

import com.jacob.com.Variant;

public interface VariantConverter<T> {

	public T fromVariant(Variant v);
	
	public Variant toVariant(T object);
	
}
