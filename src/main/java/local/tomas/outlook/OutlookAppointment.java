package local.tomas.outlook;

import java.util.Date;

import com.jacob.com.Dispatch;
import com.jacobgen.microsoft.outlook._AppointmentItem;

/**
 * An Outlook calendar item.
 */
public class OutlookAppointment extends _AppointmentItem {

	public OutlookAppointment(Dispatch d) {
		super(d);
	}

	public OutlookFolder getParentFolder() {
		return new OutlookFolder(getParent());
	}

	/**
	 * The start, or null when none is set.
	 */
	@Override
	public Date getStart() {
		return OutlookApplication.toDate(super.getStart());
	}

}
