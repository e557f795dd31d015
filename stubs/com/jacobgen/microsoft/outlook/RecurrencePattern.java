/*
 * STAND-IN for the JACOB-generated Outlook class com.jacobgen.microsoft.outlook.RecurrencePattern (JACOB is a
 * JNI bridge to Windows COM and cannot load here; Outlook itself is stood in for by
 * OutlookStandIn in this package). The recurrence of an appointment or a task.
 */
package com.jacobgen.microsoft.outlook;

import java.util.Date;

import com.jacob.com.Dispatch;

/**
 * Each accessor passes one property name to Dispatch.get or Dispatch.put, as the generated class
 * does, but only for part of Outlook's RecurrencePattern: NoEndDate, Exceptions and GetOccurrence
 * have no members here.
 */
public class RecurrencePattern extends Dispatch {

	public RecurrencePattern(Dispatch d) {
		super(d);
	}

	public int getDayOfMonth() {
		return Dispatch.get(this, "DayOfMonth").toInt();
	}

	public void setDayOfMonth(int value) {
		Dispatch.put(this, "DayOfMonth", value);
	}

	public int getDayOfWeekMask() {
		return Dispatch.get(this, "DayOfWeekMask").toInt();
	}

	public void setDayOfWeekMask(int value) {
		Dispatch.put(this, "DayOfWeekMask", value);
	}

	public int getDuration() {
		return Dispatch.get(this, "Duration").toInt();
	}

	public void setDuration(int value) {
		Dispatch.put(this, "Duration", value);
	}

	public Date getEndTime() {
		return Dispatch.get(this, "EndTime").toJavaDate();
	}

	public void setEndTime(Date value) {
		Dispatch.put(this, "EndTime", value);
	}

	public int getInterval() {
		return Dispatch.get(this, "Interval").toInt();
	}

	public void setInterval(int value) {
		Dispatch.put(this, "Interval", value);
	}

	public int getMonthOfYear() {
		return Dispatch.get(this, "MonthOfYear").toInt();
	}

	public void setMonthOfYear(int value) {
		Dispatch.put(this, "MonthOfYear", value);
	}

	public int getOccurrences() {
		return Dispatch.get(this, "Occurrences").toInt();
	}

	public void setOccurrences(int value) {
		Dispatch.put(this, "Occurrences", value);
	}

	public Date getPatternEndDate() {
		return Dispatch.get(this, "PatternEndDate").toJavaDate();
	}

	public void setPatternEndDate(Date value) {
		Dispatch.put(this, "PatternEndDate", value);
	}

	public Date getPatternStartDate() {
		return Dispatch.get(this, "PatternStartDate").toJavaDate();
	}

	public void setPatternStartDate(Date value) {
		Dispatch.put(this, "PatternStartDate", value);
	}

	public int getRecurrenceType() {
		return Dispatch.get(this, "RecurrenceType").toInt();
	}

	public void setRecurrenceType(int value) {
		Dispatch.put(this, "RecurrenceType", value);
	}

	public boolean getRegenerate() {
		return Dispatch.get(this, "Regenerate").toBoolean();
	}

	public void setRegenerate(boolean value) {
		Dispatch.put(this, "Regenerate", value);
	}

	public Date getStartTime() {
		return Dispatch.get(this, "StartTime").toJavaDate();
	}

	public void setStartTime(Date value) {
		Dispatch.put(this, "StartTime", value);
	}

	public int getInstance() {
		return Dispatch.get(this, "Instance").toInt();
	}

	public void setInstance(int value) {
		Dispatch.put(this, "Instance", value);
	}

}
