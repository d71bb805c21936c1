// Stand-in of the platform's date property (kd.bos) for running the plugins here: its must-input flag is logged.
package kd.bos.entity.property;

import kd.bos.host.HostLog;

public class DateProp implements kd.bos.dataentity.metadata.IDataEntityProperty {
    private final String name;

    public DateProp(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setMustInput(boolean mustInput) {
        HostLog.add("property must-input: " + name + " = " + mustInput);
    }
}
