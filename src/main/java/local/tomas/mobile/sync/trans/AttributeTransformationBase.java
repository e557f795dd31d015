/*
 * Gives attribute transformations a shared transform: it reads one value through the subclass's
 * getAttribute and writes it, unchanged and with the same type, under the target field name.
 */
package local.tomas.mobile.sync.trans;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.AttributeTransformation;
import local.tomas.mobile.sync.obj.SyncObject;

public abstract class AttributeTransformationBase<T> implements
	AttributeTransformation<T> {

	/**
	 * Subclasses decide how the named source value is read or converted; transform hands whatever
	 * this returns, null included, straight to the target's setAttribute.
	 */
	public abstract T getAttribute(SyncObject source, String name, Class<T> type)
			throws SyncException;

	@Override
	public void transform(SyncObject source, String sourceField,
			SyncObject target, String targetField, Class<T> type)
			throws SyncException {
		T value = getAttribute(source, sourceField, type);
		target.setAttribute(targetField, value, type);
	}
	
}
