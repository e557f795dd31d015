/*
 * STAND-IN for the JACOB-generated Outlook class com.jacobgen.microsoft.outlook._TaskItem (JACOB is a
 * JNI bridge to Windows COM and cannot load here; Outlook itself is stood in for by
 * OutlookStandIn in this package). A task.
 */
package com.jacobgen.microsoft.outlook;

import java.util.Date;

import com.jacob.com.Dispatch;

public class _TaskItem extends _RecurringItem {

	public _TaskItem(Dispatch d) {
		super(d);
	}

	public Date getDueDate() {
		return Dispatch.get(this, "DueDate").toJavaDate();
	}

	public void setDueDate(Date value) {
		Dispatch.put(this, "DueDate", value);
	}

	public Date getDateCompleted() {
		return Dispatch.get(this, "DateCompleted").toJavaDate();
	}

	public void setDateCompleted(Date value) {
		Dispatch.put(this, "DateCompleted", value);
	}

	public Date getReminderTime() {
		return Dispatch.get(this, "ReminderTime").toJavaDate();
	}

	public void setReminderTime(Date value) {
		Dispatch.put(this, "ReminderTime", value);
	}

	public int getStatus() {
		return Dispatch.get(this, "Status").toInt();
	}

	public void setStatus(int value) {
		Dispatch.put(this, "Status", value);
	}

	public String getSchedulePlusPriority() {
		return Dispatch.get(this, "SchedulePlusPriority").toString();
	}

	public void setSchedulePlusPriority(String value) {
		Dispatch.put(this, "SchedulePlusPriority", value);
	}

	public boolean getComplete() {
		return Dispatch.get(this, "Complete").toBoolean();
	}

	public void setComplete(boolean value) {
		Dispatch.put(this, "Complete", value);
	}

}
