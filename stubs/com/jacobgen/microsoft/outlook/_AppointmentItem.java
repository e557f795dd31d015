/*
 * STAND-IN for the JACOB-generated Outlook class com.jacobgen.microsoft.outlook._AppointmentItem (JACOB is a
 * JNI bridge to Windows COM and cannot load here; Outlook itself is stood in for by
 * OutlookStandIn in this package). A calendar item.
 */
package com.jacobgen.microsoft.outlook;

import java.util.Date;

import com.jacob.com.Dispatch;

public class _AppointmentItem extends _Item {

	public _AppointmentItem(Dispatch d) {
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

	public String getLocation() {
		return Dispatch.get(this, "Location").toString();
	}

	public void setLocation(String value) {
		Dispatch.put(this, "Location", value);
	}

	public Date getStart() {
		return Dispatch.get(this, "Start").toJavaDate();
	}

	public void setStart(Date value) {
		Dispatch.put(this, "Start", value);
	}

	public Date getEnd() {
		return Dispatch.get(this, "End").toJavaDate();
	}

	public void setEnd(Date value) {
		Dispatch.put(this, "End", value);
	}

	public boolean getAllDayEvent() {
		return Dispatch.get(this, "AllDayEvent").toBoolean();
	}

	public void setAllDayEvent(boolean value) {
		Dispatch.put(this, "AllDayEvent", value);
	}

	public boolean getReminderSet() {
		return Dispatch.get(this, "ReminderSet").toBoolean();
	}

	public void setReminderSet(boolean value) {
		Dispatch.put(this, "ReminderSet", value);
	}

	public int getReminderMinutesBeforeStart() {
		return Dispatch.get(this, "ReminderMinutesBeforeStart").toInt();
	}

	public void setReminderMinutesBeforeStart(int value) {
		Dispatch.put(this, "ReminderMinutesBeforeStart", value);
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

}
