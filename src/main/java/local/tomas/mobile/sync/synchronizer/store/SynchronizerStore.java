/*
 * Persistence contract for synchronization bookkeeping. Partnerships identify a paired desktop and
 * mobile store, and records link one desktop object UID to one mobile UID within a partnership.
 * Changes are made through the save and delete calls, then finished with commit or discarded with
 * rollback.
 */
package local.tomas.mobile.sync.synchronizer.store;

import java.util.Collection;

import local.tomas.mobile.sync.synchronizer.store.beans.SyncPartnership;
import local.tomas.mobile.sync.synchronizer.store.beans.SyncRecord;

public interface SynchronizerStore
{
   /**
    * Only commit declares SynchronizerStoreException, while rollback declares no checked
    * exception.
    */
   public void commit() throws SynchronizerStoreException;

   public void rollback();

   public SyncPartnership getPartnershipById(String partnerId) throws SynchronizerStoreException;

   /**
    * A partnership can be found either by its id or by its name and type pair.
    */
   public SyncPartnership getPartnershipByName(String partnerName, String type) throws SynchronizerStoreException;

   public void savePartnership(SyncPartnership partner) throws SynchronizerStoreException;

   public Collection<SyncPartnership> getAllPartnerships() throws SynchronizerStoreException;

   public void deletePartnership(String partnerId) throws SynchronizerStoreException;

   public SyncRecord getRecordById(String recordId) throws SynchronizerStoreException;

   /**
    * Najde rekord pro dany desktopovy objekt v dane synchronizaci.
    */
   public SyncRecord getRecordByDesktopUID(String partnerId, String desktopUID) throws SynchronizerStoreException;

   /**
    * Najde rekord pro dany mobilni objekt v dane synchronizaci.
    */
   public SyncRecord getRecordByMobileUID(String partnerId, String mobileUID) throws SynchronizerStoreException;

   public void saveRecord(SyncRecord record) throws SynchronizerStoreException;

   public Collection<SyncRecord> getAllRecords(String partnerId) throws SynchronizerStoreException;

   public void deleteRecord(String recordId) throws SynchronizerStoreException;
}
