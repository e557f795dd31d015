/*
 * Reconciles objects between a desktop store and a mobile store for a named partnership, keeping
 * one SyncRecord per linked pair of UIDs in the SynchronizerStore. Each public operation builds a
 * PartnerConfiguration from the factory and loads or creates the partnership through
 * createSynchronizationTracker. It then works through both stores while the tracker carries the
 * running change counters and a set of desktop UIDs already handled, and finally saves the
 * partnership and notifies listeners. synchronize chooses fast, semi slow or timestamp passes over
 * mobile changes, follows them with desktopSync, and repeats in change-counter mode while
 * desktopSync reports extra mobile changes. The other operations clear one side or copy one side
 * wholesale to the other, and run dispatches to them by command name.
 */
package local.tomas.mobile.sync.synchronizer;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.ChangeLog;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.mobile.sync.synchronizer.store.SynchronizerStore;
import local.tomas.mobile.sync.synchronizer.store.beans.SyncPartnership;
import local.tomas.mobile.sync.synchronizer.store.beans.SyncRecord;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Synchronizer {
	private final static Log log = LogFactory.getLog(Synchronizer.class);
	
	/**
	 * Holds partnerships and sync records; it must be set before any operation, since every path
	 * reads or saves through it.
	 */
	private SynchronizerStore syncStore;
	/**
	 * Consulted only when both sides of a linked pair changed since the last sync; its result
	 * picks which side overwrites the other.
	 */
	private ConflictHandler conflictHandler;
	/**
	 * A HashSet, so listeners are notified in no fixed order and adding an equal listener twice
	 * registers it once.
	 */
	private Set<SynchronizationListener> listeners = new HashSet<>();

	public ConflictHandler getConflictHandler() {
		return conflictHandler;
	}

	public void setConflictHandler(ConflictHandler conflictHandler) {
		this.conflictHandler = conflictHandler;
	}

	public SynchronizerStore getSyncStore() {
		return syncStore;
	}

	public void setSyncStore(SynchronizerStore syncStore) {
		this.syncStore = syncStore;
	}
	
	public void addListener(SynchronizationListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(SynchronizationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Each listener supplies its own per-side store listener through getStoreListener, so one
	 * listener can route desktop and mobile events separately.
	 */
	private void reportCreated(PartnerType pt, String uid, String name) {
		for (SynchronizationListener listener : listeners) {
			listener.getStoreListener(pt).created(uid, name);
		}
	}
	
	private void reportDeleted(PartnerType pt, String uid, String name) {
		for (SynchronizationListener listener : listeners) {
			listener.getStoreListener(pt).deleted(uid, name);
		}
	}
	
	private void reportUpdated(PartnerType pt, String uid, String name) {
		for (SynchronizationListener listener : listeners) {
			listener.getStoreListener(pt).updated(uid, name);
		}
	}
	
	/**
	 * Fired once per operation; run's compound commands such as to-mobile fire two
	 * started/finished pairs, one for the clear and one for the copy.
	 */
	private void started(String op, SynchronizationParams params) {
		for (SynchronizationListener listener : listeners) {
			listener.started(op, params);
		}
	}
	
	private void finished(String op, SynchronizationParams params) {
		for (SynchronizationListener listener : listeners) {
			listener.finished(op, params);
		}
	}
	
	/**
	 * Looks the partnership up by name and type, creating and saving it on first use, then copies
	 * its stored change counters into a fresh tracker that later passes advance.
	 */
	private SynchronizationTracker createSynchronizationTracker(PartnerConfiguration config, SynchronizationParams params) throws SyncException {
		SynchronizationTracker tracker = new SynchronizationTracker();
		SyncPartnership partnership = syncStore.getPartnershipByName(params.getPartnerName(), params.getPartnerType());
		if (partnership != null) {
			// We already HAVE an account / partnership for this sort of
			// synchronization.
			log.debug("sync partner found: " + params.getPartnerName());
		} else {
			if (log.isDebugEnabled())
				log.debug("creating sync partner " + params.getPartnerName());
			// Establish a new account also.
			partnership = new SyncPartnership();
			partnership.setName(params.getPartnerName());
			partnership.setType(params.getPartnerType());
			// A new partnership starts from the stores' current counters and database ids; no
			// mobile serial is set here, so synchronize fills it in on a serial mismatch and
			// sync2mobile stores it after an export.
			partnership.setDesktopChangeCounter(config.getDesktopStore().getChangeCounter());
			partnership.setMobileChangeCounter(config.getMobileStore().getChangeCounter());
			partnership.setDesktopDatabaseId(config.getDesktopStore().getDatabaseId());
			partnership.setMobileDatabaseId(config.getMobileStore().getDatabaseId());
			syncStore.savePartnership(partnership);
			log.info("sync partner created: " + params.getPartnerName());
		}
		// The tracker keeps working copies of the counters; they reach the partnership only
		// through updatePartner before each save.
		tracker.partnership = partnership;
		tracker.desktopChangeCounter = partnership.getDesktopChangeCounter();
		tracker.mobileChangeCounter = partnership.getMobileChangeCounter();
		return tracker;
	}

	/**
	 * Change-counter mode loops: read the mobile change log from the tracker counter, apply it,
	 * then run desktopSync, and go round again whenever desktopSync returns false. Timestamp mode
	 * makes one mobileSync and one desktopSync pass.
	 */
	public void synchronize(PartnerConfigurationFactory factory, SynchronizationParams params) throws SyncException {
		log.debug("synchronizing " + params);
		started("sync", params);
		PartnerConfiguration config = factory.createConfiguration(params);
		SynchronizationTracker tracker = createSynchronizationTracker(config, params);
		try {
			if (config.getMobileStore().isChangeCounterSupported()) {
				// SYNCHRONIZE BY CHANGE COUNTER
				do {
					// Each round reads the log from the counter left by the previous round's last
					// save, so only changes made after that point are replayed.
					ChangeLog changeLog = config.getMobileStore().getChangeLog(tracker.mobileChangeCounter);
					String serial = changeLog.getSerial();
					// Exceptions are per round; clearing them lets desktopSync in the next round
					// reconsider objects handled in the previous one.
					tracker.clearExceptions();
					// Fast sync needs the same serial, the same database id and a log that is not
					// too old. Example: a matching serial with a different database id goes semi
					// slow, and any serial mismatch also goes semi slow after recording the new
					// serial. A null serial never matches.
					if (serial != null && serial.equals(tracker.partnership.getMobileSerialNo())) {
						if (changeLog.getDatabaseID().equals(tracker.partnership.getMobileDatabaseId()) && !changeLog.isTooOld()) {
							fastSync(config, changeLog, tracker);
						} else {
							semiSlowSync(config, changeLog, tracker);
						}
					} else {
						tracker.partnership.setMobileSerialNo(serial);
						semiSlowSync(config, changeLog, tracker);
					}
				} while (!desktopSync(config, tracker));
			} else if (config.getMobileStore().isTimestampSupported()) {
				// SYNCHRONIZE BY TIMESTAMP 
				mobileSync(config, tracker);
				// Here the result of desktopSync is ignored, because without change counters there
				// is no way to detect that more mobile changes happened.
				desktopSync(config, tracker);
			} else {
				// Even on this exception the finally block still saves the partnership and reports
				// finished.
				throw new SyncException("neither change counter nor timestamp supported by mobile");
			}
		} finally {
			// Runs on success and on any exception from the passes, so counters advanced by saves
			// that already happened are kept.
			tracker.updatePartner();
			syncStore.savePartnership(tracker.partnership);
			finished("sync", params);
		}
	}
	
	
	/**
	 * Replays only the logged mobile changes: a modified entry creates or updates the linked
	 * desktop object, possibly through the conflict handler, and any other entry mode deletes the
	 * linked desktop object and its record.
	 */
	private void fastSync(PartnerConfiguration config, ChangeLog changeLog, SynchronizationTracker tracker) throws SyncException {
		log.debug("fast sync started");
		for (Map.Entry<Comparable, ChangeLog.Entry> e : changeLog.getEntries()) {
			ChangeLog.Entry ce = e.getValue();
			// The record may be null for a mobile object never linked before; that case becomes a
			// new desktop object.
			SyncRecord sr = syncStore.getRecordByMobileUID(tracker.partnership.getId(), ce.getUid());
			if (ce.getMode() == ChangeLog.Type.MODIFIED) {
				SyncObject mobileObj = config.getMobileStore().getObject(ce.getUid());
				// A modified entry whose mobile object can no longer be read is skipped entirely.
				if (mobileObj != null) {
					SyncObject desktopObj = null;
					if (sr != null) {
						desktopObj = config.getDesktopStore().getObject(sr.getDesktopUID());
						// The record points at a desktop object that is gone, so the record is
						// dropped and the mobile object is recreated on the desktop as a new
						// entity.
						if (desktopObj == null) {
							// ALIGNMENT
							syncStore.deleteRecord(sr.getId());
							sr = null;
						}
					}
					
					// USE_MOBILE is the default, so a new entity, or an existing pair whose
					// desktop side has not changed, simply copies mobile onto desktop.
					int rc = ConflictHandler.USE_MOBILE;

					
					if (sr == null) {
						// new entity
						desktopObj = config.getDesktopStore().createObject();
						config.getMobile2desktop().transform(mobileObj, desktopObj, true);
						sr = new SyncRecord();
						sr.setMobileUID(mobileObj.getUID());
						sr.setPartnershipId(tracker.partnership.getId());
						reportCreated(PartnerType.DESKTOP, desktopObj.getUID(), desktopObj.getName());
					} else {
						// Potential conflict - both mobile and desktop have been updated
						if (desktopObj.getLastModificationTime().after(sr.getDesktopTimestamp())) {
							// Asked only when the desktop object changed after the desktop
							// timestamp stored at the last sync of this pair.
							rc = conflictHandler.resolve(desktopObj, mobileObj);
						}
						// Returning here skips the remaining log entries and the final counter
						// refresh; synchronize still calls desktopSync afterwards.
						if (rc == ConflictHandler.CANCEL) {
							// SYNCHRONIZATION ABORTED
							return;
						}
						if (rc == ConflictHandler.USE_MOBILE) {
							config.getMobile2desktop().transform(mobileObj, desktopObj, false);
							reportUpdated(PartnerType.DESKTOP, desktopObj.getUID(), desktopObj.getName());
						} else if (rc == ConflictHandler.USE_DESKTOP) {
							config.getDesktop2mobile().transform(desktopObj, mobileObj, false);
							reportUpdated(PartnerType.MOBILE, mobileObj.getUID(), mobileObj.getName());
						}
					}
					
					// Only USE_MOBILE and USE_DESKTOP write anything; any other result leaves both
					// objects and the record untouched.
					if (rc == ConflictHandler.USE_MOBILE) {
						tracker.desktopChangeCounter = config.getDesktopStore().saveObject(desktopObj, sr.getDesktopChangeCounter());
						sr.setDesktopUID(desktopObj.getUID());
						Timestamp ts = desktopObj.getLastModificationTime();
						sr.setDesktopChangeCounter(tracker.desktopChangeCounter);
						sr.setDesktopTimestamp(ts);
						sr.setSyncTimestamp(ts);
						// Marks the desktop UID as handled so desktopSync in this round does not
						// push the just-written object straight back to the mobile.
						tracker.addException(desktopObj.getUID());
						syncStore.saveRecord(sr);
					} else if (rc == ConflictHandler.USE_DESKTOP) {
						// The mobile save returns the new mobile counter, which becomes both the
						// tracker value and the record's stored counter.
						tracker.mobileChangeCounter = config.getMobileStore().saveObject(mobileObj, sr.getMobileChangeCounter());
						sr.setMobileChangeCounter(tracker.mobileChangeCounter);
						sr.setDesktopTimestamp(desktopObj.getLastModificationTime());
						tracker.addException(desktopObj.getUID());
						// Unlike the mobile-wins branch, the sync time here is the current clock,
						// since the desktop object itself was not rewritten.
						sr.setSyncTimestamp(new Timestamp(System.currentTimeMillis()));
						syncStore.saveRecord(sr);
					}
					
					desktopObj = null;
					mobileObj = null;
				}
			} else {
				// Deletion...
				if (sr != null) {
					// A deleted mobile object with a record removes the linked desktop object;
					// with no record nothing was linked and the entry is ignored. The name falls
					// back to UNKNOWN when the desktop object is already gone.
					String uid = sr.getDesktopUID();
					SyncObject obj = config.getDesktopStore().getObject(uid);
					String name = "UNKNOWN";
					if (obj != null) {
						name = obj.getName();
					}
					tracker.desktopChangeCounter = config.getDesktopStore().deleteObject(uid, false, sr.getDesktopChangeCounter());
					reportDeleted(PartnerType.DESKTOP, sr.getDesktopUID(), name);
					syncStore.deleteRecord(sr.getId());
				}
			}
		}
		// The next fast sync reads the change log from these counters, which are read back from
		// the stores after all writes and saved on the partnership by updatePartner().
		tracker.desktopChangeCounter = config.getDesktopStore().getChangeCounter();
		tracker.mobileChangeCounter = config.getMobileStore().getChangeCounter();
	}

	/**
	 * Used when the change log cannot be trusted, so every mobile object is compared with its
	 * linked desktop object or copied to the desktop if unlinked.
	 */
	private void semiSlowSync(PartnerConfiguration config, ChangeLog changeLog, SynchronizationTracker tracker) throws SyncException {
		// walk all mobile objects and reconcile them with the desktop
		log.debug("semi slow sync started");
		// Storing the log's database id lets a later round pass the database check in synchronize
		// and take the fast path.
		tracker.partnership.setMobileDatabaseId(changeLog.getDatabaseID());
		for (SyncObject source : config.getMobileStore().getAllObjects().values()) {
			String mobileUID = source.getUID();
			SyncRecord sr = syncStore.getRecordByMobileUID(tracker.partnership.getId(), mobileUID);
			// Unlinked mobile object: a new desktop object and a full record carrying both
			// counters, both UIDs and the desktop modification time.
			if (sr == null) {
				SyncObject target = config.getDesktopStore().createObject();
				config.getMobile2desktop().transform(source, target, true);
				// New objects are saved against the tracker's running counter because no record
				// exists yet to supply one.
				tracker.desktopChangeCounter = config.getDesktopStore().saveObject(target, tracker.desktopChangeCounter);
				reportCreated(PartnerType.DESKTOP, target.getUID(), target.getName());
				tracker.addException(target.getUID());
    			// create sync record.
    			sr = new SyncRecord();
    			sr.setPartnershipId(tracker.partnership.getId());
    			sr.setDesktopChangeCounter(tracker.desktopChangeCounter);
    			sr.setMobileChangeCounter(tracker.mobileChangeCounter);
    			sr.setMobileUID(mobileUID);
    			sr.setDesktopUID(target.getUID());
    			Timestamp ts = target.getLastModificationTime();
    			sr.setDesktopTimestamp(ts);
    			sr.setSyncTimestamp(ts);
    			syncStore.saveRecord(sr);
				target = null;
			} else {
				SyncObject target = config.getDesktopStore().getObject(sr.getDesktopUID());
				// When the linked desktop object is missing, nothing happens here; desktopSync
				// then finds the record without a desktop object and deletes the mobile object and
				// the record.
				if (target != null) {
					int rc = ConflictHandler.USE_MOBILE;
					// Conflict detection here compares against the partnership's last sync time
					// rather than the per-record desktop timestamp that fastSync uses.
					if (target.getLastModificationTime().after(tracker.partnership.getSyncTimestamp())) {
						rc = conflictHandler.resolve(target, source);
					}
					// Any result other than USE_MOBILE or USE_DESKTOP, CANCEL included, leaves both
					// objects and the record unchanged and moves on to the next object.
					if (rc == ConflictHandler.USE_MOBILE) {
						config.getMobile2desktop().transform(source, target, false);
						tracker.desktopChangeCounter = config.getDesktopStore().saveObject(target, sr.getDesktopChangeCounter());
						reportUpdated(PartnerType.DESKTOP, target.getUID(), target.getName());
						tracker.addException(target.getUID());
						sr.setDesktopChangeCounter(tracker.desktopChangeCounter);
						sr.setMobileChangeCounter(tracker.mobileChangeCounter);
		    			Timestamp ts = target.getLastModificationTime();
		    			sr.setDesktopTimestamp(ts);
		    			sr.setSyncTimestamp(ts);
						syncStore.saveRecord(sr);
					} else if (rc == ConflictHandler.USE_DESKTOP) {
						config.getDesktop2mobile().transform(target, source, false);
						// The new mobile counter goes only into the record; the tracker's mobile
						// counter is left as it was.
						long cc = config.getMobileStore().saveObject(source, sr.getMobileChangeCounter());
						sr.setDesktopChangeCounter(tracker.desktopChangeCounter);
						sr.setMobileChangeCounter(cc);
						sr.setDesktopTimestamp(target.getLastModificationTime());
						tracker.addException(target.getUID());
						reportUpdated(PartnerType.MOBILE, source.getUID(), source.getName());
						sr.setSyncTimestamp(new Timestamp(System.currentTimeMillis()));
						syncStore.saveRecord(sr);
					}
					target = null;
				}
			}
		}
	}


	/**
	 * Runs in two steps: first drops mobile objects whose linked desktop object vanished, then
	 * pushes desktop objects changed since the last sync to the mobile. Returns false when a
	 * mobile save moved the counter by more than one, telling synchronize to read the change log
	 * again.
	 */
	private boolean desktopSync(PartnerConfiguration config, SynchronizationTracker tracker) throws SyncException {
		log.debug("desktop sync started");
		// BY NOW FIX ALL REMAINING DISCREPANCIES AND CLOSE THINGS UP WITH SOME TIMESTAMP
		// Check deletions by iterating through the sync records: if the Desktop object
		// does not exist then rip off its mobile counterpart.
		for (SyncRecord sr : syncStore.getAllRecords(tracker.partnership.getId())) {
			// Records of desktop objects handled earlier in this round are skipped, which protects
			// objects just created or updated from the mobile side.
			String uid = sr.getDesktopUID();
			if (!tracker.isException(uid)) {
				SyncObject obj = config.getDesktopStore().getObject(uid);
				if (obj == null) {
					// Desktop object missing, so we must get rid of its mobile counterpart!!!
					String muid = sr.getMobileUID();
					SyncObject mobj = config.getMobileStore().getObject(muid);
					if (mobj != null) {
						String name = mobj.getName();
						mobj = null;
						tracker.mobileChangeCounter = config.getMobileStore().deleteObject(muid, true, sr.getMobileChangeCounter());
						reportDeleted(PartnerType.MOBILE, muid, name);
					}
					// The record is removed even when the mobile object was already gone, so stale
					// records do not survive this pass.
					syncStore.deleteRecord(sr.getId());
				}
			}
		}
		// With no stored sync time every desktop object is a candidate.
		Timestamp from = tracker.partnership.getSyncTimestamp();
		log.trace("desktop timestamp from = " + from);
		boolean retval = true;
		for (SyncObject source : config.getDesktopStore().getAllObjects().values()) {
			String uid = source.getUID();
			Timestamp mtime = source.getLastModificationTime();
			if (log.isTraceEnabled()) {
				log.trace("object '" + source.getName() + "' has timestamp " + mtime);
			}
			// Inclusive comparison: an object modified exactly at the last sync time is still
			// processed. Example: from 10:00:00 and mtime 10:00:00 gives from.after(mtime) false,
			// so the object is considered.
			if ((from == null || !from.after(mtime)) && !tracker.isException(uid)) {
				// Added before any work, so even objects skipped below by continue count as
				// handled for the rest of this pass.
				tracker.addException(uid);
				SyncRecord sr = syncStore.getRecordByDesktopUID(tracker.partnership.getId(), uid);
				SyncObject target = null;
				if (sr != null) {
					// Sync record FOUND. Let's see if we can get a valid (existing)
					// mobile object out of it...
					target = config.getMobileStore().getObject(sr.getMobileUID());
					// A record whose mobile object no longer exists is removed, and the desktop
					// object is treated as new and recreated on the mobile.
					if (target == null) {
						// The sync-record was LYING!!! Let us get rid of the piece
						// of crap right at this very moment. 
						syncStore.deleteRecord(sr.getId());
						sr = null;
					}
				}
				if (sr == null) {
					// NEW ENTRY
					target = config.getMobileStore().createObject();
					config.getDesktop2mobile().transform(source, target, true);
					sr = new SyncRecord();
					sr.setPartnershipId(tracker.partnership.getId());
					sr.setDesktopUID(uid);
					reportCreated(PartnerType.MOBILE, target.getUID(), target.getName());
				} else {
					// EXISTING ENTRY
					if (mtime.after(sr.getDesktopTimestamp())) {
						// Only pushed when the desktop object changed after the desktop time
						// stored in the record; otherwise the loop moves on without saving.
						config.getDesktop2mobile().transform(source, target, false);
						reportUpdated(PartnerType.MOBILE, target.getUID(), target.getName());
					} else {
						// no point
						target = null;
						continue;
					}
				}
				// Counter before the save, used to detect whether anything else changed on the
				// mobile in between.
				Long occ = tracker.mobileChangeCounter;
				tracker.mobileChangeCounter = config.getMobileStore().saveObject(target, sr.getMobileChangeCounter());
				sr.setDesktopChangeCounter(tracker.desktopChangeCounter);
				sr.setMobileChangeCounter(tracker.mobileChangeCounter);
				sr.setMobileUID(target.getUID());
				sr.setDesktopTimestamp(source.getLastModificationTime());
				sr.setMobileTimestamp(target.getLastModificationTime());
				sr.setSyncTimestamp(new Timestamp(System.currentTimeMillis()));
				syncStore.saveRecord(sr);
				target = null;
				// NOW SEE IF REPEAT REQUIRED: if change counter differs from the ideal, then yes
				if (config.getMobileStore().isChangeCounterSupported()) {
					// A save should move the counter by exactly one. Example: old 41 and new 42
					// keep retval true; old 41 and new 44 mean two other mobile changes were
					// logged, so retval becomes false and synchronize runs another round. A null
					// on either side also forces a repeat.
					if (occ == null || tracker.mobileChangeCounter == null || 
							tracker.mobileChangeCounter - occ > 1) {
						if (log.isDebugEnabled()) {
							log.debug("change counter now " + tracker.mobileChangeCounter + ", old value was " + occ);
						}
						retval = false;
					}
				}
			}
			source = null;
		}
		return retval;
	}
	
	/**
	 * Timestamp counterpart of the change-log passes: first removes desktop objects whose mobile
	 * counterpart vanished, then copies mobile objects modified since the last sync to the
	 * desktop, resolving conflicts like fastSync.
	 */
	private void mobileSync(PartnerConfiguration config, SynchronizationTracker tracker) throws SyncException {
		log.debug("mobile sync by timestamp started");
		// hoc est mobile store synchronization by timestamp
		// FIRST: iterate through sync records and rip off UNMATCHED mobile objects
		for (SyncRecord sr : syncStore.getAllRecords(tracker.partnership.getId())) {
			String uid = sr.getMobileUID();
			// Exceptions hold desktop UIDs, so the check uses the record's desktop UID even though
			// this pass is driven by mobile objects.
			if (!tracker.isException(sr.getDesktopUID())) {
    			SyncObject obj = config.getMobileStore().getObject(uid);
    			if (obj == null) {
    				String duid = sr.getDesktopUID();
    				SyncObject dobj = config.getDesktopStore().getObject(duid);
    				if (dobj != null) {
    					String name = dobj.getName();
    					dobj = null;
    			    	tracker.desktopChangeCounter = config.getDesktopStore().deleteObject(sr.getDesktopUID(), false, sr.getDesktopChangeCounter());
    			    	reportDeleted(PartnerType.DESKTOP, duid, name);
    				}
   			    	// The record goes whether or not a desktop object was found to delete.
   			    	syncStore.deleteRecord(sr.getId());
    			}
			}
		}
		
		Timestamp from = tracker.partnership.getSyncTimestamp();
		for (SyncObject source : config.getMobileStore().getAllObjects().values()) {
			String uid = source.getUID();
			Timestamp mtime = source.getLastModificationTime();
			// Strict comparison, unlike desktopSync: a mobile object modified exactly at the last
			// sync time is not processed.
			if (from == null || from.before(mtime)) {
    			SyncRecord sr = syncStore.getRecordByMobileUID(tracker.partnership.getId(), uid);
    			SyncObject target = null;
    			if (sr != null) {
    				// Sync record FOUND. Let's see if we can get a valid (existing)
    				// desktop object out of it...
    				target = config.getDesktopStore().getObject(sr.getDesktopUID());
    				if (target == null) {
    					// The sync-record was LYING!!! Let us get rid of the piece
    					// of crap right at this very moment. 
    					syncStore.deleteRecord(sr.getId());
    					sr = null;
    				}
    			}
    			if (sr == null) {
    				// NEW TARGET ENTRY
    				target = config.getDesktopStore().createObject();
    				config.getMobile2desktop().transform(source, target, true);
    				sr = new SyncRecord();
    				sr.setPartnershipId(tracker.partnership.getId());
    				sr.setMobileUID(uid);
    	        	// The returned counter is discarded, so the tracker's desktop counter does not
    	        	// change for newly created desktop objects in this pass.
    	        	config.getDesktopStore().saveObject(target, 0L);
    				reportCreated(PartnerType.DESKTOP, target.getUID(), target.getName());
    			} else {
    				// EXISTING ENTRY
    				if (mtime.after(sr.getMobileTimestamp())) {
    					// The entry IS MODIFIED...
						int rc = ConflictHandler.USE_MOBILE;
    					// Conflict only when the desktop side also changed after the desktop time
    					// stored in the record.
    					if (target.getLastModificationTime().after(sr.getDesktopTimestamp())) {
    						// potential conflict - desktop timestamp is more recent than desktop-side sync record
    						rc = conflictHandler.resolve(target, source);
    					}
    					if (rc == ConflictHandler.USE_MOBILE) {
    						// MOBILE object takes precedent
    						config.getMobile2desktop().transform(source, target, false);
    						tracker.desktopChangeCounter = config.getDesktopStore().saveObject(target, sr.getDesktopChangeCounter());
    						reportUpdated(PartnerType.DESKTOP, target.getUID(), target.getName());
    					} else if (rc == ConflictHandler.USE_DESKTOP) {
    						// DESKTOP object takes precedent
    						config.getDesktop2mobile().transform(target, source, false);
    						tracker.mobileChangeCounter = config.getMobileStore().saveObject(source, sr.getMobileChangeCounter());
    						reportUpdated(PartnerType.MOBILE, source.getUID(), source.getName());
    					} else if (rc == ConflictHandler.CANCEL) {
    						// ABORT
    						target = null;
    						// Ends mobileSync only; synchronize still runs desktopSync afterwards
    						// and then saves the partnership.
    						return;
    					} else {
    						// no point
    						target = null;
    						// An unrecognized handler result skips this object without touching
    						// the record.
    						continue;
    					}
    				} else {
    					// no point
    					target = null;
    					continue;
    				}
    			}
				// Shared tail for new and updated pairs; timestamps and the desktop UID are
				// refreshed, but the record's change counters are not set in this pass.
				String targetUid = target.getUID();
    			tracker.addException(targetUid);
    			sr.setDesktopUID(targetUid);
    			sr.setDesktopTimestamp(target.getLastModificationTime());
    			sr.setMobileTimestamp(source.getLastModificationTime());
    			sr.setSyncTimestamp(new Timestamp(System.currentTimeMillis()));
    			syncStore.saveRecord(sr);
    			target = null;
			}
			source = null;
		}
	}
	

	/**
	 * Deletes every desktop object and the record linked to it, leaving mobile objects in place.
	 * Records whose desktop object was already gone are not touched here.
	 */
	public void clearDesktop(PartnerConfigurationFactory factory, SynchronizationParams params) throws SyncException {
		log.debug("clearing desktop store " + params);
		started("clear-desktop", params);
		PartnerConfiguration config = factory.createConfiguration(params);
		SynchronizationTracker tracker = createSynchronizationTracker(config, params);
		
		for (SyncObject obj : config.getDesktopStore().getAllObjects().values()) {
			String uid = obj.getUID();
			// Delete sync record
			SyncRecord sr = syncStore.getRecordByDesktopUID(tracker.partnership.getId(), uid);
			if (sr != null) {
				syncStore.deleteRecord(sr.getId());
			}
	    	// Deletions chain through the tracker counter, each call receiving the counter
	    	// returned by the previous one.
	    	tracker.desktopChangeCounter = config.getDesktopStore().deleteObject(uid, false, tracker.desktopChangeCounter);
	    	reportDeleted(PartnerType.DESKTOP, uid, obj.getName());
		}
		// Without a try/finally, the partnership is saved and finished reported only when every
		// deletion completes.
		tracker.updatePartner();
		syncStore.savePartnership(tracker.partnership);
		finished("clear-desktop", params);
	}
	
	/**
	 * Wipes the desktop side of all linked pairs, then copies every mobile object to a new desktop
	 * object with a fresh record. After clearDesktop in run, the first loop only sees records
	 * whose desktop object was already missing.
	 */
	public void sync2desktop(PartnerConfigurationFactory factory, SynchronizationParams params) throws SyncException {
		log.debug("importing to desktop store " + params);
		started("to-desktop", params);
		PartnerConfiguration config = factory.createConfiguration(params);
		SynchronizationTracker tracker = createSynchronizationTracker(config, params);
		
		try {
	    	for (SyncRecord sr : syncStore.getAllRecords(tracker.partnership.getId())) {
    			String uid = sr.getDesktopUID();
    			SyncObject obj = config.getDesktopStore().getObject(uid);
    			String name = "UNKNOWN";
    			if (obj != null) {
    				name = obj.getName();
    				obj = null;
    			}
   		    	// Called even when the desktop object was not found, with the record's UID and the
   		    	// tracker's running counter.
   		    	tracker.desktopChangeCounter = config.getDesktopStore().deleteObject(sr.getDesktopUID(), false, tracker.desktopChangeCounter);
    			syncStore.deleteRecord(sr.getId());
    			reportDeleted(PartnerType.DESKTOP, uid, name);
	    	}
	    	for (SyncObject source : config.getMobileStore().getAllObjects().values()) {
	    		String mobileUID = source.getUID();
	    		SyncObject target = config.getDesktopStore().createObject();
	    		config.getMobile2desktop().transform(source, target, true);
	    		tracker.desktopChangeCounter = config.getDesktopStore().saveObject(target, tracker.desktopChangeCounter);
	    		// create sync record.
	    		SyncRecord sr = new SyncRecord();
	    		sr.setPartnershipId(tracker.partnership.getId());
	    		sr.setMobileUID(mobileUID);
	    		sr.setDesktopUID(target.getUID());
	    		sr.setDesktopChangeCounter(tracker.desktopChangeCounter);
	    		sr.setMobileChangeCounter(tracker.mobileChangeCounter);
	    		// The desktop and sync times are set to the current clock rather than the new
	    		// object's modification time.
	    		Timestamp ts = new Timestamp(System.currentTimeMillis());
	    		sr.setDesktopTimestamp(ts);
	    		sr.setMobileTimestamp(source.getLastModificationTime());
	    		sr.setSyncTimestamp(ts);
	    		syncStore.saveRecord(sr);
	    		reportCreated(PartnerType.DESKTOP, target.getUID(), target.getName());
	    		source = null;
	    		target = null;
	    	}
		} finally {
			tracker.updatePartner();
			syncStore.savePartnership(tracker.partnership);
			finished("to-desktop", params);
		}
	}
	
	
	/**
	 * Mirror of clearDesktop: deletes every mobile object and its record, leaving desktop objects
	 * alone, with no try/finally.
	 */
	public void clearMobile(PartnerConfigurationFactory factory, SynchronizationParams params) throws SyncException {
		log.debug("clear mobile store " + params);
		started("clear-mobile", params);
		PartnerConfiguration config = factory.createConfiguration(params);
		SynchronizationTracker tracker = createSynchronizationTracker(config, params);
		
		for (SyncObject obj : config.getMobileStore().getAllObjects().values()) {
			String uid = obj.getUID();
			// Delete sync record
			SyncRecord sr = syncStore.getRecordByMobileUID(tracker.partnership.getId(), uid);
			if (sr != null) {
				syncStore.deleteRecord(sr.getId());
			}
	    	tracker.mobileChangeCounter = config.getMobileStore().deleteObject(uid, true, tracker.mobileChangeCounter);
	     	reportDeleted(PartnerType.MOBILE, obj.getUID(), obj.getName());
		}
		tracker.updatePartner();
		syncStore.savePartnership(tracker.partnership);
		finished("clear-mobile", params);
	}
	
	
	/**
	 * Mirror of sync2desktop: removes mobile objects of all records, then copies every desktop
	 * object to a new mobile object and records the pair with both objects' modification times.
	 */
	public void sync2mobile(PartnerConfigurationFactory factory, SynchronizationParams params) throws SyncException {
		log.debug("exporting to mobile store " + params);
		started("to-mobile", params);
		PartnerConfiguration config = factory.createConfiguration(params);
		SynchronizationTracker tracker = createSynchronizationTracker(config, params);
		
		try {
	    	for (SyncRecord sr : syncStore.getAllRecords(tracker.partnership.getId())) {
	    		String uid = sr.getMobileUID();
				SyncObject obj = config.getMobileStore().getObject(uid);
				String name = "UNKNOWN";
				if (obj != null) {
					name = obj.getName();
					obj = null;
				}
		    	tracker.mobileChangeCounter = config.getMobileStore().deleteObject(sr.getMobileUID(), true, tracker.mobileChangeCounter);
		    	syncStore.deleteRecord(sr.getId());
       	     	reportDeleted(PartnerType.MOBILE, uid, name);
	    	}
	    	for (SyncObject source : config.getDesktopStore().getAllObjects().values()) {
	    		String uid = source.getUID();
	    		SyncObject target = config.getMobileStore().createObject();
	    		config.getDesktop2mobile().transform(source, target, true);
	    		// Each save receives the counter returned by the previous mobile write, so
	    		// counters advance in a chain across the whole export.
	    		tracker.mobileChangeCounter = config.getMobileStore().saveObject(target, tracker.mobileChangeCounter);
	    		// create sync record.
	    		SyncRecord sr = new SyncRecord();
	    		sr.setPartnershipId(tracker.partnership.getId());
	    		sr.setDesktopUID(uid);
	    		sr.setMobileUID(target.getUID());
	    		sr.setDesktopChangeCounter(tracker.desktopChangeCounter);
	    		sr.setMobileChangeCounter(tracker.mobileChangeCounter);
	    		sr.setDesktopTimestamp(source.getLastModificationTime());
	    		sr.setMobileTimestamp(target.getLastModificationTime());
	    		sr.setSyncTimestamp(new Timestamp(System.currentTimeMillis()));
	    		syncStore.saveRecord(sr);
       	     	reportCreated(PartnerType.MOBILE, target.getUID(), target.getName());
				source = null;
				target = null;
	    	}
		} finally {
			// Stores the mobile serial after the export, so the next synchronize can match it
			// instead of forcing a semi slow sync for a serial mismatch. A mobile store without
			// change counters has no change log and no serial.
			if (config.getMobileStore().isChangeCounterSupported()) {
				ChangeLog changeLog = config.getMobileStore().getChangeLog(tracker.mobileChangeCounter);
				tracker.partnership.setMobileSerialNo(changeLog.getSerial());
			}
			tracker.updatePartner();
			syncStore.savePartnership(tracker.partnership);
			finished("to-mobile", params);
		}
	}
	
	
	/**
	 * Compound commands run as two separate operations, each loading the partnership saved by the
	 * one before.
	 */
	public void run(PartnerConfigurationFactory confFactory, SynchronizationParams params) throws SyncException {
		String command = params.getCommand();
		if ("sync".equals(command)) {
			synchronize(confFactory, params);
		} else if ("to-mobile".equals(command)) {
			// The clear first removes mobile objects and their records, so sync2mobile starts from
			// an empty mobile store.
			clearMobile(confFactory, params);
			sync2mobile(confFactory, params);
		} else if ("to-desktop".equals(command)) {
			clearDesktop(confFactory, params);
			sync2desktop(confFactory, params);
		} else if ("clear-mobile".equals(command)) {
			clearMobile(confFactory, params);
		} else if ("clear-desktop".equals(command)) {
			clearDesktop(confFactory, params);
		} else {
			// A null or unrecognized command reaches this branch, since each equals check is made
			// on the literal.
			throw new SyncException("bad operation " + command);
		}
	}
}
