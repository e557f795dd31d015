/*
 * Base for Outlook-backed sync objects. Every attribute is a COM property read or written by name
 * on the subclass's dispatch target. Values are converted by the converter that the item's
 * OutlookInstance factory picks for the requested Java type. The UID and modification time are
 * read the same way.
 */
package local.tomas.mobile.sync.obj.desktop;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.sql.Timestamp;

import local.tomas.mobile.sync.obj.SyncObject;

/**
 * Wrapper for OutlookObject, that provides access independent of particular store.
 */
public abstract class OutlookSyncObject implements SyncObject {
	protected abstract Dispatch getDispatch();

	protected abstract OutlookInstance getOutlookInstance();

	public <T> T getAttribute(String name, Class<T> type) {
		// The property is read by name through COM, then converted by the converter picked for the
		// requested type.
		Variant v = Dispatch.get(getDispatch(), name);
		return getOutlookInstance().getConverterFactory().getConverter(type).fromVariant(v);
	}

	public <T> void setAttribute(String name, T value, Class<T> type) {
		Variant v = getOutlookInstance().getConverterFactory().getConverter(type).toVariant(value);
		Dispatch.put(getDispatch(), name, v);
	}

	public String getUID() {
		return getAttribute("EntryID", String.class);
	}

	public Timestamp getLastModificationTime() {
		Timestamp t = getAttribute("lastModificationTime", Timestamp.class);
		if (t != null) {
			// Modification times are truncated to whole seconds, so 1,234,567 ms becomes 1,234,000
			// ms.
			t = new Timestamp(t.getTime() / 1000 * 1000);
		}
		return t;
	}
}
