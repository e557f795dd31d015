/*
 * Syncs Outlook tasks from one folder, optionally narrowed to a due-date window and a category.
 * Every lookup passes through checkFolder and then checkTask. Each stage releases the COM item it
 * rejects, and only accepted items are wrapped in an OutlookSyncTask. Deleting applies the same
 * window. With a category set, deleting only removes the tag.
 */
package local.tomas.mobile.sync.obj.desktop;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.SyncFieldDescription;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.outlook.OutlookFolder;
import local.tomas.outlook.OutlookTask;

public class OutlookTaskStore extends OutlookRecurrableStore {
	
	private Date minDate = null;
	
	private Date maxDate = null;
	
	/**
	 * The limit is fixed when set, not rolling: daysBefore 7 gives now minus 604,800,000 ms.
	 */
	public void setDaysBefore(int daysBefore)  {
		minDate = new Date(System.currentTimeMillis()-daysBefore*24*60*60*1000L);
	}
	
	public void setDaysAfter(int daysAfter)  {
		maxDate = new Date(System.currentTimeMillis()+daysAfter*24*60*60*1000L);
	}
	
	@Override
	protected int getDefaultFolderId() {
		// Outlook's default tasks folder
		return 13;
	}
	
	@Override
	public Collection<SyncFieldDescription> getFieldDescriptions() {
		return getFieldDescriptions(OutlookTask.class);
	}
	
	protected OutlookSyncTask checkTask(OutlookTask ci) {
		if(ci == null)
			return null;
		// Only completed tasks are dropped for being too old, so an overdue open task stays listed
		// however old it is.
		if(minDate != null && ci.getComplete() && ci.getDueDate() != null && ci.getDueDate().getTime() < minDate.getTime()) {
			ci.safeRelease();
			return null;
		}
		// Tasks due after maxDate are dropped whether completed or not; tasks without a due date
		// always pass.
		if(maxDate != null && ci.getDueDate() != null && ci.getDueDate().getTime() > maxDate.getTime()) {
			ci.safeRelease();
			return null;
		}
		// Category filtering here mirrors prepareItem, which adds the same tag on save.
		if(category != null && !getCategories(ci).contains(category)) {
			ci.safeRelease();
			return null;
		}
		return new OutlookSyncTask(ci);
	}
	
	protected OutlookTask checkFolder(OutlookTask ci) {
		if(ci == null)
			return null;
		// The lookup goes by store id and entry id only, so the parent folder id is compared to
		// keep tasks of this store's folder.
		OutlookFolder parentFolder = ci.getParentFolder();
		if(parentFolder != null && parentFolder.getId().equals(folder.getId()))
			return ci;
		ci.safeRelease();
		return null;
	}

	public SyncObject getObject(String uid) throws SyncException {
		OutlookTask ci = instance.getTaskItem(storeId,uid);
		return checkTask(checkFolder(ci));
	}

	public Map<String,SyncObject> getAllObjects() throws SyncException {
		Map<String, SyncObject> result = new HashMap<String,SyncObject>();
		for(OutlookTask ci:folder.listTasks()) {
			OutlookSyncTask task = checkTask(ci);
			// Keyed by entry ID, the same uid that getObject and deleteObject pass to getTaskItem;
			// ci is still live because checkTask accepted it.
			if(task != null)
				result.put(ci.getEntryID(),task);
		}
		return result;
	}

	public SyncObject createObject() throws SyncException {
		// The new task is wrapped directly; saveObject later tags it with the category and saves
		// it.
		return new OutlookSyncTask(folder.addTask());
	}

	@Override
	protected void saveObject(SyncObject object) throws SyncException {
		// The object must come from this store, since the cast fails for other SyncObject types.
		OutlookTask ci = ((OutlookSyncTask)object).getTaskItem();
		prepareItem(ci);
		ci.save();
	}

	@Override
	protected void deleteObject(String uid) throws SyncException {
		OutlookTask ci = checkFolder(instance.getTaskItem(storeId, uid));
		if(ci != null) {
			// Acts only on tasks inside the same date window checkTask applies, with undated tasks
			// counted as inside. Items the store would not list are never touched.
			if((minDate == null || !ci.getComplete() || ci.getDueDate() == null || ci.getDueDate().getTime() >= minDate.getTime()) 
			  && (maxDate == null || ci.getDueDate() == null || ci.getDueDate().getTime() <= maxDate.getTime())) {
				// With no category the task is deleted from Outlook. Otherwise only the tag is
				// removed and saved, so the task drops out of this store but stays in Outlook.
				if(category == null) {
					ci.delete();
				} else {
					Set<String> categories = getCategories(ci);
					if(categories.remove(category)) {
						setCategories(ci,categories);
						ci.save();
					}
				}
			}
			// Released on every path once the item was found, including after delete.
			ci.safeRelease();
		}
	}
	
}
