/*
 * Converts one sync object into another through an intermediate normalized form built fresh on
 * each call. Both normalizers must be set, by constructor or setters, before transform runs. For
 * an update, the target's current values are loaded first and then overwritten by the source, so
 * normalizers can compare old and new values. The target normalizer then writes the merged result
 * back into the target in place.
 */
package local.tomas.mobile.sync.trans;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.NormalizedSyncObject;
import local.tomas.mobile.sync.obj.ObjectNormalizer;
import local.tomas.mobile.sync.obj.SyncObject;

public class NormalizingTransformation extends ObjectTransformationBase {
	
	/**
	 * Reads the incoming object into the normalized form; only its normalize method is used.
	 */
	private ObjectNormalizer sourceNormalizer;
	
	/**
	 * Used on both sides: it normalizes the existing target and later denormalizes the merged
	 * result into it.
	 */
	private ObjectNormalizer targetNormalizer;
		
	public NormalizingTransformation() {
		super();
	}

	public NormalizingTransformation(ObjectNormalizer sourceNormalizer, ObjectNormalizer targetNormalizer) {
		super();
		this.sourceNormalizer = sourceNormalizer;
		this.targetNormalizer = targetNormalizer;
	}

	public ObjectNormalizer getSourceNormalizer() {
		return sourceNormalizer;
	}

	public void setSourceNormalizer(ObjectNormalizer sourceNormalizer) {
		this.sourceNormalizer = sourceNormalizer;
	}

	public ObjectNormalizer getTargetNormalizer() {
		return targetNormalizer;
	}

	public void setTargetNormalizer(ObjectNormalizer targetNormalizer) {
		this.targetNormalizer = targetNormalizer;
	}

	@Override
	public void transform(SyncObject source, SyncObject target, boolean isNew)
			throws SyncException {
		NormalizedSyncObject nso = new NormalizedSyncObject();		
		// existing targets are normalized first so their values can be merged
		if (!isNew) {
			targetNormalizer.normalize(target, nso, isNew);
		}
		// Runs after the target load, so source values replace stored ones except where the
		// normalizer decides to keep them.
		sourceNormalizer.normalize(source, nso, isNew);
		targetNormalizer.denormalize(nso, target, isNew);
	}

}
