/*
 * Exposes the appointments of one Outlook calendar folder as a sync store. Single lookups check
 * the folder first, then a start-date window and an optional category. Full listings skip the
 * folder check. Recurring items and items without a start always pass the date window. Deletes
 * obey the same window, and when a category is set they only strip the category.
 */
package local.tomas.mobile.sync.obj.desktop;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.outlook.OutlookAppointment;
import local.tomas.outlook.OutlookFolder;

public class OutlookEventStore extends OutlookRecurrableStore {
	private Date minDate = null;
	private Date maxDate = null;

	/**
	 * The bound is fixed from the clock when this is called and does not move later. For example,
	 * 30 gives now minus 2,592,000,000 ms.
	 */
	public void setDaysBefore(int daysBefore) {
		minDate = new Date(System.currentTimeMillis() - (daysBefore * 24 * 60 * 60 * 1000L));
	}

	/**
	 * Mirrors setDaysBefore; for example, 7 gives now plus 604,800,000 ms.
	 */
	public void setDaysAfter(int daysAfter) {
		maxDate = new Date(System.currentTimeMillis() + (daysAfter * 24 * 60 * 60 * 1000L));
	}

	@Override
	protected int getDefaultFolderId() {
		// Outlook default calendar folder
		return 9;
	}

	/**
	 * Both bounds are inclusive: a start exactly equal to minDate or maxDate passes. Each rejected
	 * item is released before null is returned.
	 */
	protected OutlookSyncEvent checkEvent(OutlookAppointment ci) {
		if (ci == null) {
			return null;
		} 

		if (minDate != null && !ci.getIsRecurring() && ci.getStart() != null && ci.getStart().getTime() < minDate.getTime()) {
			ci.safeRelease();
			return null;
		}

		if (maxDate != null && !ci.getIsRecurring() && ci.getStart() != null && ci.getStart().getTime() > maxDate.getTime()) {
			ci.safeRelease();
			return null;
		}

		if (category != null && !getCategories(ci).contains(category)) {
			ci.safeRelease();
			return null;
		}
		return new OutlookSyncEvent(ci);
	}

	protected OutlookAppointment checkFolder(OutlookAppointment ci) {
		if (ci == null) {
			return null;
		}
		OutlookFolder parentFolder = ci.getParentFolder();
		if (parentFolder != null && parentFolder.getId().equals(folder.getId())) {
			return ci;
		} else {
			ci.safeRelease();
			return null;
		}
	}

	@Override
	public SyncObject getObject(String uid) throws SyncException {
		OutlookAppointment ci = instance.getAppointmentItem(storeId, uid);
		return checkEvent(checkFolder(ci));
	}

	@Override
	public Map<String, SyncObject> getAllObjects() throws SyncException {
        Map<String, SyncObject> result = new HashMap<String, SyncObject>();
		// The folder listing needs no folder check, so only the date window and category filter
		// apply.
		for (OutlookAppointment ci : folder.listAppointments()) {
			OutlookSyncEvent event = checkEvent(ci);
			if (event != null) {
				result.put(ci.getEntryID(), event);
			}
		}
        return result;
	}

	@Override
	public SyncObject createObject() throws SyncException {
		return new OutlookSyncEvent(folder.addAppointment());
	}

	@Override
	protected void saveObject(SyncObject object) throws SyncException {
		OutlookAppointment ci = ((OutlookSyncEvent) object).getEventItem();
		prepareItem(ci);
		ci.save();
	}

	@Override
	protected void deleteObject(String uid) throws SyncException {
		OutlookAppointment ci = checkFolder(instance.getAppointmentItem(storeId, uid));
		if (ci != null) {
			// This is the same window checkEvent uses, written in its positive form. Items outside
			// it are released without being deleted or changed, which matches their absence from
			// this store's listings.
			if ((minDate == null
					|| ci.getIsRecurring()
					|| ci.getStart() == null
					|| ci.getStart().getTime() >= minDate.getTime())
					&& (maxDate == null
					|| ci.getIsRecurring()
					|| ci.getStart() == null
					|| ci.getStart().getTime() <= maxDate.getTime())) {
				if (category == null) {
					ci.delete();
				} else {
					Set<String> categories = getCategories(ci);
					if (categories.remove(category)) {
						setCategories(ci, categories);
						ci.save();
					}
				}
			}
			ci.safeRelease();
		}
	}
}
