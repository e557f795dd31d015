/*
 * Wraps one OutlookTask as a recurrable sync object. It hands the task to the base class as its
 * COM dispatch, uses the task's Subject as the name, and delegates recurrence calls to the task.
 * It reports that tasks have no duration.
 */
package local.tomas.mobile.sync.obj.desktop;

import com.jacob.com.Dispatch;
import com.jacobgen.microsoft.outlook.RecurrencePattern;

import local.tomas.outlook.OutlookTask;

public class OutlookSyncTask extends OutlookRecurrableObject {
	
	private OutlookTask item;
	
	public OutlookSyncTask(OutlookTask item) {
		this.item = item;
	}

	@Override
    protected Dispatch getDispatch() {
	    return item;
    }
	
	/**
	 * Package-private so OutlookTaskStore can reach the underlying item when saving.
	 */
	OutlookTask getTaskItem() {
		return item;
	}
	
	@Override
	public String getName() {
		return getAttribute("Subject",String.class);
	}

	@Override
    protected OutlookInstance getOutlookInstance() {
	    // The instance is looked up from the item's own Application object rather than held in a
	    // field.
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

	@Override
    protected boolean hasDuration() {
	    return false;
    }

	
	
}
