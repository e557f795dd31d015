/*
 * Converts calendar events between device attributes and normalized fields, translating the
 * device's all-day form into an exclusive next-midnight end and its separate display and audio
 * alarms into one reminder time plus a sound flag. denormalize reverses both. Sensitivity and
 * recurrence go through the shared encoders and decoders of VCardAttributeTransformations. On
 * update, normalize leaves an already recurring object untouched.
 */
package local.tomas.mobile.sync.trans;

import java.util.Calendar;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.NormalizedSyncObject;
import local.tomas.mobile.sync.obj.ObjectNormalizer;
import local.tomas.mobile.sync.obj.RecurrenceRule;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.vcard.impl.type.VRecurrence;

public class K750EventTransformation implements ObjectNormalizer {
	
	@Override
	public void normalize(SyncObject source, NormalizedSyncObject target, boolean isNew)
			throws SyncException {
		// Returns before writing anything, so for an existing recurring object the values already
		// in the normalized object stay as they are.
		if (!isNew && target.getAttribute("recurrenceRule", RecurrenceRule.class) != null) {
			return;
		}
		target.setName(source.getAttribute("SUMMARY", String.class));
		target.setAttribute("location", source.getAttribute("LOCATION", String.class), String.class);
		Calendar start = source.getAttribute("DTSTART", Calendar.class);
		Calendar end = source.getAttribute("DTEND", Calendar.class);
		// all-day events are stored from 00:00 to 23:59
		boolean allDayEvent = start != null && end != null && 
				start.get(Calendar.HOUR_OF_DAY) == 0 && start.get(Calendar.MINUTE) == 0 &&
				start.get(Calendar.SECOND) == 0 && start.get(Calendar.MILLISECOND) == 0 &&
				end.get(Calendar.HOUR_OF_DAY) == 23 && end.get(Calendar.MINUTE) == 59 &&
				end.get(Calendar.SECOND) == 0 && end.get(Calendar.MILLISECOND) == 0;				
		if (allDayEvent) {
			// Turns an inclusive 23:59 end into the following midnight; for example an event
			// ending at 23:59 on its last day gets an end of 00:00 on the next day.
			end.set(Calendar.HOUR_OF_DAY, 0);
			end.set(Calendar.MINUTE, 0);
			end.add(Calendar.DAY_OF_MONTH, 1);
		}
		target.setAttribute("start", start, Calendar.class);
		target.setAttribute("end", end, Calendar.class);
		target.setAttribute("allDayEvent", allDayEvent, Boolean.class);
		Calendar dAlarm = source.getAttribute("DALARM", Calendar.class);
		Calendar aAlarm = source.getAttribute("AALARM", Calendar.class);
		// A reminder needs a start. The display alarm wins when both exist; reminderPlaySound only
		// records whether an audio alarm was present. Without a reminder, reminderTime is cleared.
		boolean reminderSet = (start != null) && (dAlarm != null || aAlarm != null);
		target.setAttribute("reminderPlaySound", aAlarm != null, Boolean.class);
		if (reminderSet) {
			if (dAlarm == null) {
				dAlarm = aAlarm;
			}
			target.setAttribute("reminderTime", dAlarm, Calendar.class);
		} else {
			target.setAttribute("reminderTime", null, Calendar.class);
		}
		// Each shared transformation reads one source field and writes one target field with the
		// given type.
		VCardAttributeTransformations.sensitivityDecoder.transform(source, "CLASS", target, "sensitivity", String.class);
		VCardAttributeTransformations.recurrenceDecoder.transform(source, "RRULE", target, "recurrenceRule", RecurrenceRule.class);
	}

	@Override
	public void denormalize(NormalizedSyncObject source, SyncObject target, boolean isNew)
			throws SyncException {
		target.setAttribute("SUMMARY", source.getName(), String.class);
		target.setAttribute("LOCATION", source.getAttribute("location", String.class), String.class);
		Calendar start = source.getAttribute("start", Calendar.class);
		Calendar end = source.getAttribute("end", Calendar.class);
		// allDayEvent must be present, because booleanValue on a null Boolean throws
		// NullPointerException.
		if (source.getAttribute("allDayEvent", Boolean.class).booleanValue()) {
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			// Reverses normalize: the next-midnight end moves back one day and becomes 23:59, and
			// the start is forced to midnight.
			end.add(Calendar.DAY_OF_MONTH, -1);
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 0);
			end.set(Calendar.MILLISECOND, 0);
		}
		target.setAttribute("DTSTART", start, Calendar.class);
		target.setAttribute("DTEND", end, Calendar.class);		
		Calendar alarm = source.getAttribute("reminderTime", Calendar.class); 
		// At most one alarm is written and the other is cleared, with reminderPlaySound choosing
		// audio over display; that flag must be non-null whenever a start and a reminder exist.
		if (start != null && alarm != null) {
			if (source.getAttribute("reminderPlaySound", Boolean.class).booleanValue()) {
				target.setAttribute("AALARM", alarm, Calendar.class);
				target.setAttribute("DALARM", null, Calendar.class);
			} else {
				target.setAttribute("DALARM", alarm, Calendar.class);
				target.setAttribute("AALARM", null, Calendar.class);
			}
		} else {
			target.setAttribute("AALARM", null, Calendar.class);
			target.setAttribute("DALARM", null, Calendar.class);
		}	
		VCardAttributeTransformations.sensitivityEncoder.transform(source, "sensitivity", target, "CLASS", String.class);
		// The recurrence encoder writes the device's recurrence type, while the decoder above
		// produced a RecurrenceRule.
		VCardAttributeTransformations.recurrenceEncoder.transform(source, "recurrenceRule", target, "RRULE", VRecurrence.Recurrence.class);
	}

}
