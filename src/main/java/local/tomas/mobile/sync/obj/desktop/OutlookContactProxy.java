/*
 * Pairs a contact wrapper with the contact store it belongs to. Reads and writes are passed
 * straight to the wrapped OutlookSyncContact. createNew and createCopy replace that contact with
 * one made in the store's folder. With the no-argument or store-only constructor, no contact is
 * set until one of those two runs, so the delegating getters need it called first.
 */
package local.tomas.mobile.sync.obj.desktop;

import java.sql.Timestamp;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.SyncObject;

/**
 * Wrapper for OutlookContact, that provides access to OutlookContact object with particular store.
 */
public class OutlookContactProxy implements SyncObject {
	private OutlookSyncContact contact = null;
	private OutlookContactStore store = null;

	public OutlookContactProxy() {

	}

	public OutlookContactProxy(OutlookContactStore store) {
		this.store = store;
	}

	public OutlookContactProxy(OutlookSyncContact contact, OutlookContactStore store) {
		this.contact = contact;
		this.store = store;
	}

	OutlookSyncContact getContact() {
		return contact;
	}

	public OutlookContactStore getStore() {
		return store;
	}

	public String getUID() {
		return contact.getUID();
	}

	public String getName() {
		return contact.getName();
	}

	public Timestamp getLastModificationTime() {
		return contact.getLastModificationTime();
	}

	public <T> T getAttribute(String name, Class<T> type) {
		return contact.getAttribute(name, type);
	}

	public <T> void setAttribute(String name, T value, Class<T> type) {
		contact.setAttribute(name, value, type);
	}

	public void createNew() throws SyncException {
		// For an OutlookContactStore, createObject returns an OutlookSyncContact, which this cast
		// relies on.
		contact = (OutlookSyncContact) store.createObject();
	}

	public void createCopy(OutlookContactProxy contactToCopy) {
		// Copies the source's Outlook item, moves the copy into this store's folder and wraps the
		// moved item. The source contact is left where it was.
		this.contact = new OutlookSyncContact(contactToCopy.contact.getContactItem().copy().move(store.getOutlookFolder()));
	}



}
