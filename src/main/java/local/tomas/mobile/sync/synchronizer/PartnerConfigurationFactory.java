/*
 * Supplies partner names, each partner's types, and a store-pair configuration built from
 * synchronization params.
 */
package local.tomas.mobile.sync.synchronizer;

import java.util.Collection;

import local.tomas.mobile.sync.SyncException;

public interface PartnerConfigurationFactory {

	Collection<String> getNames();

	Collection<String> getTypes(String partnerName);

	PartnerConfiguration createConfiguration(SynchronizationParams params)
			throws SyncException;

}
