/*
 * Adds a recurrence pattern to Outlook objects under the attribute name "recurrencePattern",
 * matched case-insensitively. Reads copy the live COM pattern into a detached
 * OutlookRecurrencePattern. Writes clear the item's pattern and export the given one into the
 * fresh pattern. All other names go to the generic dispatch property access in the superclass.
 */
package local.tomas.mobile.sync.obj.desktop;

import com.jacobgen.microsoft.outlook.RecurrencePattern;

public abstract class OutlookRecurrableObject extends OutlookSyncObject {
    private static final String RECURRENCE_PATTERN = "recurrencePattern";

    protected abstract boolean isRecurring();
    protected abstract boolean hasDuration();
    protected abstract RecurrencePattern getRecurrencePattern();
    protected abstract void clearRecurrencePattern();

	@Override
	public <T> T getAttribute(String name, Class<T> type) {
        if (RECURRENCE_PATTERN.equalsIgnoreCase(name)) {
            if (!isRecurring()) {
                return null;
            } else {
                // The returned value is a copy, so changing it does not touch Outlook until it is
                // passed back through setAttribute. If the requested type cannot hold an
                // OutlookRecurrencePattern, type.cast throws ClassCastException.
                OutlookRecurrencePattern pattern = new OutlookRecurrencePattern(getRecurrencePattern(), getOutlookInstance().getNullDate());
                return type.cast(pattern);
            }
        } else {
            return super.getAttribute(name, type);
        }
	}

	@Override
	public <T> void setAttribute(String name, T value, Class<T> type) {
        if (RECURRENCE_PATTERN.equalsIgnoreCase(name)) {
            if (value == null) {
                clearRecurrencePattern();
            } else if (value instanceof OutlookRecurrencePattern) {
                // Clearing first means no field of the old pattern survives into fields that
                // export does not write for the new type.
                clearRecurrencePattern();
                ((OutlookRecurrencePattern) value).export(getRecurrencePattern(), hasDuration());
            } else {
                throw new IllegalArgumentException("Bad type: " + type);
            }
        } else {
            super.setAttribute(name, value, type);
        }
	}
}
