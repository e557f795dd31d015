/*
 * Converts tasks between Outlook's attribute names and the normalized form. normalize decodes the
 * due and completion dates and keeps a reminder only when there is a due date and the reminder
 * flag is set. Sensitivity, status, priority and recurrence go through the shared decoders.
 * denormalize mirrors this with the matching encoders. Unlike events, the reminder is held as an
 * absolute time on both sides, so no offset arithmetic is needed.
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
 * Normalizes and de-normalizes a task for Outlook
 *
 */
public class OutlookTaskTransformation implements ObjectNormalizer {

	public void normalize(SyncObject source, NormalizedSyncObject target, boolean isNewObject)
			throws SyncException {
		target.setName(source.getAttribute("subject", String.class));
		Calendar due = OutlookAttributeTransformations.dateDecoder.getAttribute(source, "dueDate", Calendar.class);
		target.setAttribute("due", due, Calendar.class);
		target.setAttribute("completed", OutlookAttributeTransformations.dateDecoder.getAttribute(source, "dateCompleted", Calendar.class), Calendar.class);
		// A reminder without a due date is dropped.
		if (due != null && source.getAttribute("reminderSet", Boolean.class)) {
			target.setAttribute("reminderTime", OutlookAttributeTransformations.dateDecoder.getAttribute(source, "reminderTime", Calendar.class), Calendar.class);
			target.setAttribute("reminderPlaySound", source.getAttribute("reminderPlaySound", Boolean.class), Boolean.class);
		} else {
			// Clearing both values means the target does not keep a reminder from an earlier sync.
			target.setAttribute("reminderTime", null, Calendar.class);
			target.setAttribute("reminderPlaySound", false, Boolean.class);
		}
		OutlookAttributeTransformations.sensitivityDecoder.transform(source, "sensitivity", target, "sensitivity", String.class);
		OutlookAttributeTransformations.statusDecoder.transform(source, "status", target, "status", String.class);
		OutlookAttributeTransformations.priorityDecoder.transform(source, "schedulePlusPriority", target, "priority", String.class);
		if (source.getAttribute("isRecurring", Boolean.class)) {
			OutlookAttributeTransformations.recurrenceDecoder.transform(source, "recurrencePattern", target, "recurrenceRule", RecurrenceRule.class);
		} else {
			// A non-recurring task gets an explicit null rule, so an older rule does not survive.
			target.setAttribute("recurrenceRule", null, RecurrenceRule.class);
		}
	}

	public void denormalize(NormalizedSyncObject source, SyncObject target, boolean isNewObject)
			throws SyncException {
		target.setAttribute("subject", source.getName(), String.class);
		target.setAttribute("dueDate", OutlookAttributeTransformations.encodeDate(source.getAttribute("due", Calendar.class)), Date.class);
		target.setAttribute("dateCompleted", OutlookAttributeTransformations.encodeDate(source.getAttribute("completed", Calendar.class)), Date.class);
		
		Calendar reminderTime = source.getAttribute("reminderTime", Calendar.class);
		boolean reminderSet = reminderTime != null;
		// reminderSet depends only on whether a reminder time exists. When it is false, the
		// target's reminderPlaySound and reminderTime are left as they were.
		target.setAttribute("reminderSet", reminderSet, Boolean.class);
		if (reminderSet) {
			target.setAttribute("reminderPlaySound", source.getAttribute("reminderPlaySound", Boolean.class), Boolean.class);
			target.setAttribute("reminderTime", OutlookAttributeTransformations.encodeDate(reminderTime), Date.class);
		}

		OutlookAttributeTransformations.sensitivityEncoder.transform(source, "sensitivity", target, "sensitivity", Integer.class);
		OutlookAttributeTransformations.statusEncoder.transform(source, "status", target, "status", Integer.class);
		// Priority goes to schedulePlusPriority as a String, while sensitivity and status above
		// are written as Integer.
		OutlookAttributeTransformations.priorityEncoder.transform(source, "priority", target, "schedulePlusPriority", String.class);		
		OutlookAttributeTransformations.recurrenceEncoder.transform(source, "recurrenceRule", target, "recurrencePattern", OutlookRecurrencePattern.class);
	}

	
}
