/*
 * Provides the shared base for sync stores backed by an Outlook folder reached through an
 * OutlookInstance. setInstance and setFolder each re-resolve the folder and its store id, so they
 * can be called in either order; nothing resolves until an instance is present. Items are tagged
 * with the optional category before saving. Change counters and change logs are unsupported.
 * Timestamps are reported as supported. Saving and deleting go to subclass methods, and the
 * counter-taking overloads return null.
 */
package local.tomas.mobile.sync.obj.desktop;

import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.ChangeLog;
import local.tomas.mobile.sync.obj.ObjectNormalizer;
import local.tomas.mobile.sync.obj.SyncFieldDescription;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.mobile.sync.obj.SyncStore;
import local.tomas.outlook.OutlookFolder;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public abstract class OutlookSyncStore implements SyncStore {
	
	protected ObjectNormalizer normalizer;
	
	protected OutlookFolder folder = null;
	
	protected String folderName;
	
	/**
	 * Store id of the resolved folder, used for item lookups and as the database id; it stays null
	 * until an instance is set.
	 */
	protected String storeId = null;
	
	/**
	 * Optional category tag; prepareItem adds it to items before they are saved.
	 */
	protected String category =  null;
	
	protected OutlookInstance instance = null;
	
	public OutlookInstance getInstance() {
		return instance;
	}

	public void setInstance(OutlookInstance instance) {
		this.instance = instance;
		updatedFolder();
	}
	
	protected abstract int getDefaultFolderId();

	public Set<String> getCategories(Dispatch item) {
		Set<String> result = new HashSet<String>();
		// Outlook holds categories as one string, e.g. "Work; Home" splits into {"Work","Home"};
		// an empty string yields an empty set.
		String cats = Dispatch.get(item, "Categories").toString();
		if(cats != null && cats.length() > 0) {
			for(String category:cats.split(";\\s*")) {
				result.add(category);
			}
		}
		return result;
	}

	public void setCategories(Dispatch item,Set<String> categories) {
		// Joined with "; " so getCategories splits the value back into the same set.
		Dispatch.put(item, "Categories", StringUtils.join(categories.iterator(), "; "));
	}

	public String getFolder() {
		return folderName;
	}
	
	public OutlookFolder getOutlookFolder() {
		return folder;
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void close() {
	}

	public void setFolder(String folderName) {
		this.folderName = folderName;
		updatedFolder();
	}
	
	/**
	 * With no folder name the subclass's default folder id is used. Without an instance nothing is
	 * resolved and folder and storeId keep their values.
	 */
	private void updatedFolder() {
		if(instance != null) {
			try {
				if(folderName != null) {
					folder = instance.findFolder(folderName);
				} else {
					folder = instance.getDefaultFolder(getDefaultFolderId());
				}
			} catch (ComFailException e) {
				// keep the current folder; a missing folder is reported below
			}
			if(folder == null)
				throw new RuntimeException("Cannot locate folder "+folderName);
			// Taken from the folder just resolved, so later lookups use the folder's own store.
			storeId = folder.getStoreId();
		}
	}

	protected void prepareItem(Dispatch item) {
		if(category != null) {
			Set<String> categories = getCategories(item);
			// The category is written only when it is missing, so an already tagged item is left
			// unchanged.
			if(!categories.contains(category)) {
				categories.add(category);
				setCategories(item,categories);
			}
		}
	}

	public abstract Collection<SyncFieldDescription> getFieldDescriptions();

	/**
	 * Each JavaBean property of itemClass becomes one description, and the third argument is true
	 * when the property has no setter.
	 */
	protected Collection<SyncFieldDescription> getFieldDescriptions(Class itemClass) {
		Collection<SyncFieldDescription> desc = new ArrayList<SyncFieldDescription>();
		for(PropertyDescriptor pd:PropertyUtils.getPropertyDescriptors(itemClass)) {
			desc.add(new SyncFieldDescription(pd.getName(),pd.getPropertyType(),pd.getWriteMethod() == null,false));
		}
		return desc;
	}
	
	public boolean isChangeCounterSupported() throws SyncException {
		return false;
	}
	
	public boolean isTimestampSupported() throws SyncException {
		return true;
	}
	
	public Long getChangeCounter() throws SyncException {
		return null;
	}
	
	/**
	 * Null until a folder has been resolved through setInstance.
	 */
	public String getDatabaseId() throws SyncException {
		return storeId;
	}
	
	public ChangeLog getChangeLog(long changeCounter) throws SyncException {
		throw new SyncException("ChangeLog not supported");
	}
	
	/**
	 * maxChangeCounter is ignored and null is returned because this store keeps no change counter.
	 */
	public Long saveObject(SyncObject object,Long maxChangeCounter) throws SyncException {
		saveObject(object);
		return null;
	}
	
	protected abstract void saveObject(SyncObject object) throws SyncException;
	
	/**
	 * hard and maxChangeCounter are ignored; the subclass decides what deleting means.
	 */
	public Long deleteObject(String uid,boolean hard,Long maxChangeCounter) throws SyncException {
		deleteObject(uid);
		return null;
	}
	
	protected abstract void deleteObject(String uid) throws SyncException;
	
	/**
	 * UIDs whose lookup returns null are left out of the map, and duplicate UIDs collapse into one
	 * entry.
	 */
	public Map<String,SyncObject> getObjects(String[] uids) throws SyncException {
		Map<String,SyncObject> result = new HashMap<String,SyncObject>();
		for(String uid:uids) {
			SyncObject obj = getObject(uid);
			if(obj != null) {
				result.put(uid, obj);
			}
		}
		return result;
	}
	
	public ObjectNormalizer getNormalizer() {
		return normalizer;
	}
	
	public void setNormalizer(ObjectNormalizer normalizer) {
		this.normalizer = normalizer;
	}
		
}
