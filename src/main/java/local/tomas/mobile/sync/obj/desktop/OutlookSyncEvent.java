/*
 * Adapts an OutlookAppointment to the recurrable attribute access. The appointment is the dispatch
 * target, the name comes from "Subject", and the recurrence hooks call straight through to the
 * appointment's own pattern methods.
 */
package local.tomas.mobile.sync.obj.desktop;

import com.jacob.com.Dispatch;
import com.jacobgen.microsoft.outlook.RecurrencePattern;

import local.tomas.outlook.OutlookAppointment;

/**
 * Wrapper for OutlookAppointment, that provides access independent of particular store.
 */
public class OutlookSyncEvent extends OutlookRecurrableObject {
	private OutlookAppointment item;

	public OutlookSyncEvent(OutlookAppointment item) {
		this.item = item;
	}

	protected Dispatch getDispatch() {
		return item;
	}

	OutlookAppointment getEventItem() {
		return item;
	}

	@Override
	public String getName() {
		return getAttribute("Subject", String.class);
	}

	protected OutlookInstance getOutlookInstance() {
		// Looked up in the OutlookInstance registry, so the item's application must belong to a
		// registered instance.
		return OutlookInstance.findInstance(item.getApplication());
	}

	@Override
	protected void clearRecurrencePattern() {
		item.clearRecurrencePattern();
	}

	@Override
	protected RecurrencePattern getRecurrencePattern() {
		return item.getRecurrencePattern();
	}

	@Override
	protected boolean isRecurring() {
		return item.getIsRecurring();
	}

	/**
	 * An event always has a duration, so exporting a pattern onto it always writes the duration.
	 */
	@Override
	protected boolean hasDuration() {
		return true;
	}
}
