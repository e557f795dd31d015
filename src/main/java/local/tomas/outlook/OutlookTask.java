package local.tomas.outlook;

import java.util.Date;

import com.jacob.com.Dispatch;
import com.jacobgen.microsoft.outlook._TaskItem;

/**
 * An Outlook task.
 */
public class OutlookTask extends _TaskItem {

	public OutlookTask(Dispatch d) {
		super(d);
	}

	public OutlookFolder getParentFolder() {
		return new OutlookFolder(getParent());
	}

	/**
	 * The due date, or null when the task has none.
	 */
	@Override
	public Date getDueDate() {
		return OutlookApplication.toDate(super.getDueDate());
	}

}
