// Stand-in of the platform's date property (kd.bos) for running the plugins here: its must-input flag is logged.
package kd.bos.entity.property;

import kd.bos.host.HostLog;

public class DateProp extends FieldProp {

    public DateProp(String name) {
        super(name);
    }

    @Override
    public void setMustInput(boolean mustInput) {
        HostLog.add("property must-input: " + getName() + " = " + mustInput);
    }
}
