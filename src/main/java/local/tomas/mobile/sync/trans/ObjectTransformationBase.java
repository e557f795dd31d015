/*
 * Abstract base for ObjectTransformation implementations; NormalizingTransformation extends it.
 */
package local.tomas.mobile.sync.trans;

import local.tomas.mobile.sync.obj.ObjectTransformation;

public abstract class ObjectTransformationBase implements ObjectTransformation {
		
}
