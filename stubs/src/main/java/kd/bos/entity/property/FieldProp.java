// Stand-in of the platform's field property (kd.bos) for running the plugins here: name, display name and must-input flag of a form's field.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.host.HostLog;

public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final LocaleString displayName;

    public FieldProp(String name) {
        this.name = name;
        this.displayName = new LocaleString(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setMustInput(boolean mustInput) {
        HostLog.add("property must input: " + name + " = " + mustInput);
    }
}
