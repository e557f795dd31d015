/*
 * Builds the field list from the OutlookAppointment description and changes only the
 * "recurrencePattern" entry to type OutlookRecurrencePattern, keeping its name and its readonly
 * and required flags. The result then matches the type OutlookRecurrableObject returns for that
 * attribute.
 */
package local.tomas.mobile.sync.obj.desktop;

import java.util.ArrayList;
import java.util.Collection;

import local.tomas.mobile.sync.obj.SyncFieldDescription;
import local.tomas.outlook.OutlookAppointment;

public abstract class OutlookRecurrableStore extends OutlookSyncStore {
    @Override
    public Collection<SyncFieldDescription> getFieldDescriptions() {
        Collection<SyncFieldDescription> result = new ArrayList<SyncFieldDescription>();
        for (SyncFieldDescription d : getFieldDescriptions(OutlookAppointment.class)) {
            // The match ignores case, the same way OutlookRecurrableObject matches the attribute
            // name.
            if ("recurrencePattern".equalsIgnoreCase(d.getName())) {
                result.add(new SyncFieldDescription(d.getName(), OutlookRecurrencePattern.class, d.isReadonly(), d.isRequired()));
            } else {
                result.add(d);
            }
        }
        return result;
    }
}
