/*
 * Describes one field: its name, Java type, and readonly and required flags, all set in the
 * constructor with no setters.
 */
package local.tomas.mobile.sync.obj;

public class SyncFieldDescription {

    private String name;

    private Class type;

    private boolean readonly;

    private boolean required;

    public SyncFieldDescription(String name, Class type, boolean readonly, boolean required) {
        this.name = name;
        this.type = type;
        this.readonly = readonly;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean isRequired() {
        return required;
    }

    public Class getType() {
        return type;
    }

}
