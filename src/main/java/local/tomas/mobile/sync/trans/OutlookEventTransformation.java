/*
 * Converts calendar events between Outlook's attribute names and the normalized form. normalize
 * copies subject, location and the all-day flag and decodes start and end through the shared date
 * decoder. It turns Outlook's reminder minute offset into an absolute reminder time, then maps
 * sensitivity and recurrence. denormalize works the other way: it spots an all-day span by its
 * boundary times, turns the reminder time back into a minute offset, and writes the recurrence
 * pattern before start and end. Neither method reads isNewObject.
 */
package local.tomas.mobile.sync.trans;

import java.util.Calendar;
import java.util.Date;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.NormalizedSyncObject;
import local.tomas.mobile.sync.obj.ObjectNormalizer;
import local.tomas.mobile.sync.obj.RecurrenceRule;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.mobile.sync.obj.desktop.OutlookRecurrencePattern;

/**
 * Normalizes and denormalizes an event object to/from Outlook's sync protocol
 *
 */
public class OutlookEventTransformation implements ObjectNormalizer {

	public void normalize(SyncObject source, NormalizedSyncObject target, boolean isNewObject)
			throws SyncException {
		target.setName(source.getAttribute("subject", String.class));
		target.setAttribute("location", source.getAttribute("location", String.class), String.class);
		Calendar start = OutlookAttributeTransformations.dateDecoder.getAttribute(source, "start", Calendar.class);
		Calendar end = OutlookAttributeTransformations.dateDecoder.getAttribute(source, "end", Calendar.class);
		target.setAttribute("allDayEvent", source.getAttribute("allDayEvent", Boolean.class), Boolean.class);
		target.setAttribute("start", start, Calendar.class);
		target.setAttribute("end", end, Calendar.class);
		// A reminder is kept only when there is a start time, because the alarm is computed
		// relative to it.
		if (start != null && source.getAttribute("reminderSet", Boolean.class)) {
			int minutesBeforeStart =
					source.getAttribute("reminderMinutesBeforeStart", Integer.class);
			// Cloned because start was already stored in the target above, and adding to it would
			// shift that stored start as well.
			Calendar alarm = (Calendar) start.clone();
			// Example: start 10:00 with 15 minutes gives an alarm at 09:45.
			alarm.add(Calendar.MINUTE, -minutesBeforeStart);
			target.setAttribute("reminderTime", alarm, Calendar.class);
			target.setAttribute("reminderPlaySound", source.getAttribute("reminderPlaySound", Boolean.class), Boolean.class);
		} else {
			// Clearing both values means the target does not keep a reminder left over from an
			// earlier sync.
			target.setAttribute("reminderTime", null, Calendar.class);
			target.setAttribute("reminderPlaySound", false, Boolean.class);
		}
		OutlookAttributeTransformations.sensitivityDecoder.transform(source, "sensitivity", target, "sensitivity", String.class);
		if (source.getAttribute("isRecurring", Boolean.class)) {
			OutlookAttributeTransformations.recurrenceDecoder.transform(source, "recurrencePattern", target, "recurrenceRule", RecurrenceRule.class);
		} else {
			// A non-recurring event gets an explicit null rule, so an older rule does not survive
			// in the target.
			target.setAttribute("recurrenceRule", null, RecurrenceRule.class);
		}
	}

	public void denormalize(NormalizedSyncObject source, SyncObject target, boolean isNewObject)
			throws SyncException {
		target.setAttribute("subject", source.getName(), String.class);
		target.setAttribute("location", source.getAttribute("location", String.class), String.class);
		Calendar start = source.getAttribute("start", Calendar.class);
		Calendar end = source.getAttribute("end", Calendar.class);
		// All-day means start is exactly midnight (00:00:00.000) and end is exactly 23:59:00.000;
		// either being null rules it out.
		boolean allDayEvent = start != null &&
				end != null &&
				start.get(Calendar.HOUR_OF_DAY) == 0 &&
				start.get(Calendar.MINUTE) == 0 &&
				start.get(Calendar.SECOND) == 0 &&
				start.get(Calendar.MILLISECOND) == 0 &&
				end.get(Calendar.HOUR_OF_DAY) == 23 &&
				end.get(Calendar.MINUTE) == 59 &&
				end.get(Calendar.SECOND) == 0 &&
				end.get(Calendar.MILLISECOND) == 0;
		// The end of 23:59 on one day becomes 00:00 of the next day. The Calendar instance read
		// from source is changed in place.
		if (allDayEvent) {
			end.set(Calendar.HOUR_OF_DAY, 0);
			end.set(Calendar.MINUTE, 0);
			end.add(Calendar.DATE, 1);
		}
		
		Calendar reminderTime = source.getAttribute("reminderTime", Calendar.class);
		boolean reminderSet = reminderTime != null;
		target.setAttribute("reminderSet", reminderSet, Boolean.class);
		if (reminderSet) {
			target.setAttribute("reminderPlaySound", source.getAttribute("reminderPlaySound", Boolean.class), Boolean.class);
			// The offset is (start - reminder) in milliseconds divided by 60000. Example: start
			// 10:00 and reminder 09:45 give 900000 ms, which is 15 minutes. This needs start to be
			// non-null whenever a reminder time is present.
			target.setAttribute("reminderMinutesBeforeStart", (int) ((start.getTimeInMillis() - reminderTime.getTimeInMillis()) / 60000L), Integer.class);
		}

		OutlookAttributeTransformations.recurrenceEncoder.transform(source, "recurrenceRule", target, "recurrencePattern", OutlookRecurrencePattern.class);

		// Start, end and allDayEvent are written after the pattern; for a recurring event they are
		// those of its first occurrence.
		target.setAttribute("start", OutlookAttributeTransformations.encodeDate(start), Date.class);
		target.setAttribute("end", OutlookAttributeTransformations.encodeDate(end), Date.class);
		// The source's own allDayEvent flag is written here. The computed flag above only adjusts
		// the end time.
		target.setAttribute("allDayEvent", source.getAttribute("allDayEvent", Boolean.class), Boolean.class);

		OutlookAttributeTransformations.sensitivityEncoder.transform(source, "sensitivity", target, "sensitivity", Integer.class);
	}
	
}
