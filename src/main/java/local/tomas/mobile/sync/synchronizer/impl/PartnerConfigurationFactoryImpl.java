/*
 * Builds per-partner store configurations from a dictionary supplied through the setter, while
 * getNames and getTypes pass straight through to that dictionary. The setter must run before any
 * other method, because the field starts null and every lookup dereferences it.
 */
package local.tomas.mobile.sync.synchronizer.impl;

import java.util.Collection;
import java.util.Set;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.synchronizer.MultipartPartnerConfiguration;
import local.tomas.mobile.sync.synchronizer.PartnerConfiguration;
import local.tomas.mobile.sync.synchronizer.PartnerConfigurationDictionary;
import local.tomas.mobile.sync.synchronizer.PartnerConfigurationFactory;
import local.tomas.mobile.sync.synchronizer.SynchronizationParams;

public class PartnerConfigurationFactoryImpl implements PartnerConfigurationFactory
{
   private PartnerConfigurationDictionary partnerConfigurations = null;

   public PartnerConfigurationDictionary getPartnerConfigurations()
   {
      return partnerConfigurations;
   }

   public void setPartnerConfigurations(
         PartnerConfigurationDictionary partnerConfigurations)
   {
      this.partnerConfigurations = partnerConfigurations;
   }

   @Override
   public Set<String> getNames()
   {
      return partnerConfigurations.getNames();
   }

   @Override
   public Collection<String> getTypes(String name)
   {
      return partnerConfigurations.getTypes(name);
   }

   @Override
   public PartnerConfiguration createConfiguration(
         SynchronizationParams params) throws SyncException
   {
      // The configuration is found by partner name alone; the partner type only chooses which
      // store each side uses below.
      MultipartPartnerConfiguration mpconf = partnerConfigurations.getConfiguration(params.getPartnerName());
      // An unknown name fails with SyncException instead of returning a null configuration.
      if (mpconf == null)
         throw new SyncException("no configuration found for " + params.getPartnerName());
      PartnerConfiguration conf = new PartnerConfiguration();
      // Both sides take the store registered under the same partner type from the one multipart
      // entry, so desktop and mobile always match in type.
      conf.setDesktopStore(
            mpconf.getDesktopStore().getStore(params.getPartnerType()));
      conf.setMobileStore(
            mpconf.getMobileStore().getStore(params.getPartnerType()));
      return conf;
   }
}
