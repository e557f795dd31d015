/*
 * Maps partner names to multipart configurations, using the caller's map directly. Puts made
 * through setConfiguration show up in that map, and getNames returns its live key set.
 */
package local.tomas.mobile.sync.synchronizer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class PartnerConfigurationDictionary {

	private final Map<String, MultipartPartnerConfiguration> conf;

	public PartnerConfigurationDictionary(Map<String, MultipartPartnerConfiguration> conf) {
		this.conf = conf;
	}

	public MultipartPartnerConfiguration getConfiguration(String name) {
		return conf.get(name);
	}

	public void setConfiguration(String name, MultipartPartnerConfiguration pc) {
		conf.put(name, pc);
	}

	public Set<String> getNames() {
		return conf.keySet();
	}

	/**
	 * An unknown name gives an empty set; otherwise the result holds the keys present in both the
	 * desktop and the mobile store maps.
	 */
	public Collection<String> getTypes(String name) {
		MultipartPartnerConfiguration m = conf.get(name);
		if (m == null)
			return new HashSet<String>();
		return CollectionUtils.intersection(m.getDesktopStore().getStore().keySet(), m
				.getMobileStore().getStore().keySet());
	}

}
