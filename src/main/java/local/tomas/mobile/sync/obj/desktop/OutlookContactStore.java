/*
 * Exposes the contacts of one Outlook folder as a sync store. Single lookups go by entry ID and
 * then pass two filters in order: the parent folder must be this store's folder, then the
 * configured category, if any, must be present. Full listings come from the folder itself, so only
 * the category filter applies. When a category is set, delete only removes that category, so the
 * item drops out of this store but stays in Outlook.
 */
package local.tomas.mobile.sync.obj.desktop;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.SyncFieldDescription;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.outlook.OutlookContact;
import local.tomas.outlook.OutlookFolder;

public class OutlookContactStore extends OutlookSyncStore {
	@Override
	protected int getDefaultFolderId() {
		// Outlook default contacts folder
		return 10;
	}

	@Override
	public Collection<SyncFieldDescription> getFieldDescriptions() {
		return getFieldDescriptions(OutlookContact.class);
	}

	/**
	 * Returns null for a null item or for an item that lacks the configured category. Rejected
	 * items are released here, so callers only have to release what they get back.
	 */
	protected OutlookSyncContact checkContact(OutlookContact ci) {
		if (ci == null) {
			return null;
		}

		if (category != null && !getCategories(ci).contains(category)) {
			ci.safeRelease();
			return null;
		}

		return new OutlookSyncContact(ci);
	}

	/**
	 * The lookup goes by store and entry ID, not by folder, so an item from another folder of the
	 * same store can arrive here. It is kept only if its parent folder ID equals this store's
	 * folder ID; otherwise it is released and null is returned.
	 */
	protected OutlookContact checkFolder(OutlookContact ci) {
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
		OutlookContact ci = instance.getContactItem(storeId, uid);
		return checkContact(checkFolder(ci));
	}

	@Override
	public Map<String, SyncObject> getAllObjects() throws SyncException {
        Map<String, SyncObject> result = new HashMap<String, SyncObject>();
		// The folder listing is already limited to this folder, so only the category check runs.
		// Results are keyed by entry ID.
		for (OutlookContact ci : folder.listContacts()) {
			OutlookSyncContact contact = checkContact(ci);
			if (contact != null) {
                result.put(ci.getEntryID(), contact);
			}
		}
        return result;
	}

	@Override
	public SyncObject createObject() throws SyncException {
		return new OutlookSyncContact(folder.addContact());
	}

	@Override
	protected void saveObject(SyncObject object) throws SyncException {
		OutlookContact ci = ((OutlookSyncContact) object).getContactItem();
		prepareItem(ci);
		ci.save();
	}

	@Override
	protected void deleteObject(String uid) throws SyncException {
		// A missing item or one from another folder is ignored. With a category, only that
		// category is removed and the item saved; if the category is absent nothing is written.
		// The item is released in every branch.
		OutlookContact ci = checkFolder(instance.getContactItem(storeId, uid));
		if (ci != null) {
			if (category == null) {
				ci.delete();
			} else {
				Set<String> categories = getCategories(ci);
				if (categories.remove(category)) {
					setCategories(ci, categories);
					ci.save();
				}
			}
			ci.safeRelease();
		}
	}
}
