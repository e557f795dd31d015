/*
 * STAND-IN for the JACOB-generated Outlook class com.jacobgen.microsoft.outlook._AppointmentItem (JACOB is a
 * JNI bridge to Windows COM and cannot load here; Outlook itself is stood in for by
 * OutlookStandIn in this package). A calendar item.
 */
package com.jacobgen.microsoft.outlook;

import java.util.Date;

import com.jacob.com.Dispatch;

public class _AppointmentItem extends _RecurringItem {

	public _AppointmentItem(Dispatch d) {
		super(d);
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

	public int getReminderMinutesBeforeStart() {
		return Dispatch.get(this, "ReminderMinutesBeforeStart").toInt();
	}

	public void setReminderMinutesBeforeStart(int value) {
		Dispatch.put(this, "ReminderMinutesBeforeStart", value);
	}

}
