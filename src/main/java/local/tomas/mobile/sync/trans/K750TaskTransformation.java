/*
 * Converts tasks between device attributes and normalized fields: summary, due and completion
 * times, a reminder, and sensitivity, status, priority and recurrence through the shared
 * VCardAttributeTransformations. The due time is shifted by twelve hours in opposite directions on
 * the two paths, so a round trip returns the original value. Alarms follow the same reminder
 * scheme as events but depend on a due time. On update, a recurring object is left untouched.
 */
package local.tomas.mobile.sync.trans;

import java.util.Calendar;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.NormalizedSyncObject;
import local.tomas.mobile.sync.obj.ObjectNormalizer;
import local.tomas.mobile.sync.obj.RecurrenceRule;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.vcard.impl.type.VRecurrence;

public class K750TaskTransformation implements ObjectNormalizer {
	
	@Override
	public void normalize(SyncObject source, NormalizedSyncObject target,
			boolean isNew) throws SyncException {
		// Leaves an existing recurring object with the values already loaded into the normalized
		// object.
		if (!isNew && target.getAttribute("recurrenceRule", RecurrenceRule.class) != null) {
			return;
		}
		target.setName(source.getAttribute("SUMMARY", String.class));
		Calendar due = source.getAttribute("DUE", Calendar.class);
		if (due != null) {
			// Moves the device due time back 12 hours; for example a due of 12:00 becomes 00:00 on
			// the same day, and denormalize adds the 12 hours back.
			due.add(Calendar.HOUR, -12);
		}
		Calendar completed = source.getAttribute("COMPLETED", Calendar.class);
		target.setAttribute("due", due, Calendar.class);
		target.setAttribute("completed", completed, Calendar.class);
		Calendar dAlarm = source.getAttribute("DALARM", Calendar.class);
		Calendar aAlarm = source.getAttribute("AALARM", Calendar.class);
		// A reminder is kept only with a due time; the display alarm wins when both exist, and the
		// sound flag records only whether an audio alarm was present.
		boolean reminderSet = (due != null) && (dAlarm != null || aAlarm != null);
		target.setAttribute("reminderPlaySound", aAlarm != null, Boolean.class);
		if (reminderSet) {
			if (dAlarm == null) {
				dAlarm = aAlarm;
			}
			target.setAttribute("reminderTime", dAlarm, Calendar.class);
		} else {
			target.setAttribute("reminderTime", null, Calendar.class);
		}
		// Order does not matter here: each shared decoder touches only its own field.
		VCardAttributeTransformations.sensitivityDecoder.transform(source, "CLASS", target, "sensitivity", String.class);		
		VCardAttributeTransformations.statusDecoder.transform(source, "STATUS", target, "status", String.class);
		VCardAttributeTransformations.priorityDecoder.transform(source, "PRIORITY", target, "priority", String.class);
		VCardAttributeTransformations.recurrenceDecoder.transform(source, "RRULE", target, "recurrenceRule", RecurrenceRule.class);
	}

	@Override
	public void denormalize(NormalizedSyncObject source, SyncObject target,
			boolean isNew) throws SyncException {
		target.setAttribute("SUMMARY", source.getName(), String.class);
		Calendar due = source.getAttribute("due", Calendar.class);
		if (due != null) {
			due.add(Calendar.HOUR, 12);
		}
		target.setAttribute("DUE", due, Calendar.class);
		target.setAttribute("COMPLETED", source.getAttribute("completed", Calendar.class), Calendar.class);
		Calendar reminderTime = source.getAttribute("reminderTime", Calendar.class);
		// reminderPlaySound must be non-null when both due and reminder time exist, since
		// booleanValue is called on it.
		if (due != null && reminderTime != null) {
			if (source.getAttribute("reminderPlaySound", Boolean.class).booleanValue()) {				
				target.setAttribute("AALARM", reminderTime, Calendar.class);
				target.setAttribute("DALARM", null, Calendar.class);
			} else {
				target.setAttribute("DALARM", reminderTime, Calendar.class);
				target.setAttribute("AALARM", null, Calendar.class);
			}
		} else {
			target.setAttribute("AALARM", null, Calendar.class);
			target.setAttribute("DALARM", null, Calendar.class);
		}
		VCardAttributeTransformations.sensitivityEncoder.transform(source, "sensitivity", target, "CLASS", String.class);
		VCardAttributeTransformations.statusEncoder.transform(source, "status", target, "STATUS", String.class);
		VCardAttributeTransformations.priorityEncoder.transform(source, "priority", target, "PRIORITY", String.class);
		VCardAttributeTransformations.recurrenceEncoder.transform(source, "recurrenceRule", target, "RRULE", VRecurrence.Recurrence.class);
	}

}
