/*
 * STAND-IN for the JACOB-generated Outlook class com.jacobgen.microsoft.outlook._TaskItem (JACOB is a
 * JNI bridge to Windows COM and cannot load here; Outlook itself is stood in for by
 * OutlookStandIn in this package). A task.
 */
package com.jacobgen.microsoft.outlook;

import java.util.Date;

import com.jacob.com.Dispatch;

public class _TaskItem extends _Item {

	public _TaskItem(Dispatch d) {
		super(d);
	}

	public boolean getIsRecurring() {
		return Dispatch.get(this, "IsRecurring").toBoolean();
	}

	public RecurrencePattern getRecurrencePattern() {
		return new RecurrencePattern(Dispatch.call(this, "GetRecurrencePattern").toDispatch());
	}

	public void clearRecurrencePattern() {
		Dispatch.call(this, "ClearRecurrencePattern");
	}

	public String getSubject() {
		return Dispatch.get(this, "Subject").toString();
	}

	public void setSubject(String value) {
		Dispatch.put(this, "Subject", value);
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

	public boolean getReminderSet() {
		return Dispatch.get(this, "ReminderSet").toBoolean();
	}

	public void setReminderSet(boolean value) {
		Dispatch.put(this, "ReminderSet", value);
	}

	public Date getReminderTime() {
		return Dispatch.get(this, "ReminderTime").toJavaDate();
	}

	public void setReminderTime(Date value) {
		Dispatch.put(this, "ReminderTime", value);
	}

	public boolean getReminderPlaySound() {
		return Dispatch.get(this, "ReminderPlaySound").toBoolean();
	}

	public void setReminderPlaySound(boolean value) {
		Dispatch.put(this, "ReminderPlaySound", value);
	}

	public int getSensitivity() {
		return Dispatch.get(this, "Sensitivity").toInt();
	}

	public void setSensitivity(int value) {
		Dispatch.put(this, "Sensitivity", value);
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
