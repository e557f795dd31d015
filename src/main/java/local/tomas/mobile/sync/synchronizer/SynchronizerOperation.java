/*
 * One action that a synchronizer runs over partner configurations for the given params.
 */
package local.tomas.mobile.sync.synchronizer;

import local.tomas.mobile.sync.SyncException;

public interface SynchronizerOperation {

	void run(Synchronizer synchronizer, PartnerConfigurationFactory confFactory,
			SynchronizationParams params) throws SyncException;

}
