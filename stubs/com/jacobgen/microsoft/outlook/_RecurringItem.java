/*
 * STAND-IN for the part that the JACOB-generated Outlook classes _AppointmentItem and _TaskItem
 * share (JACOB is a JNI bridge to Windows COM and cannot load here; Outlook itself is stood in for
 * by OutlookStandIn in this package): items that can recur and remind.
 */
package com.jacobgen.microsoft.outlook;

import com.jacob.com.Dispatch;

public class _RecurringItem extends _Item {

	public _RecurringItem(Dispatch d) {
		super(d);
	}

	public String getSubject() {
		return Dispatch.get(this, "Subject").toString();
	}

	public void setSubject(String value) {
		Dispatch.put(this, "Subject", value);
	}

	public boolean getReminderSet() {
		return Dispatch.get(this, "ReminderSet").toBoolean();
	}

	public void setReminderSet(boolean value) {
		Dispatch.put(this, "ReminderSet", value);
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

	public boolean getIsRecurring() {
		return Dispatch.get(this, "IsRecurring").toBoolean();
	}

	public RecurrencePattern getRecurrencePattern() {
		return new RecurrencePattern(Dispatch.call(this, "GetRecurrencePattern").toDispatch());
	}

	public void clearRecurrencePattern() {
		Dispatch.call(this, "ClearRecurrencePattern");
	}

}
