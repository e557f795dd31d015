/*
 * STAND-IN for the common part of the JACOB-generated Outlook item classes (JACOB is a
 * JNI bridge to Windows COM and cannot load here; Outlook itself is stood in for by
 * OutlookStandIn in this package). The members every Outlook item has.
 */
package com.jacobgen.microsoft.outlook;

import java.util.Date;

import com.jacob.com.Dispatch;

public class _Item extends Dispatch {

	public _Item(Dispatch d) {
		super(d);
	}

	public _Application getApplication() {
		return new _Application(Dispatch.get(this, "Application").toDispatch());
	}

	public Dispatch getParent() {
		return Dispatch.get(this, "Parent").toDispatch();
	}

	public String getEntryID() {
		return Dispatch.get(this, "EntryID").toString();
	}

	public Date getLastModificationTime() {
		return Dispatch.get(this, "LastModificationTime").toJavaDate();
	}

	public void save() {
		Dispatch.call(this, "Save");
	}

	public void delete() {
		Dispatch.call(this, "Delete");
	}

	public String getBody() {
		return Dispatch.get(this, "Body").toString();
	}

	public void setBody(String value) {
		Dispatch.put(this, "Body", value);
	}

	public String getCategories() {
		return Dispatch.get(this, "Categories").toString();
	}

	public void setCategories(String value) {
		Dispatch.put(this, "Categories", value);
	}

}
