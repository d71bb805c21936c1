// Stand-in of the platform (kd.bos) for running the plugins here: a date field; its limits and must-input flag are logged.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.entity.property.DateProp;
import kd.bos.host.HostLog;
import kd.bos.host.Values;
import kd.bos.mvc.form.FormView;

public class DateEdit extends FieldEdit {
    public void setMustInput(boolean mustInput) {
        HostLog.add("must-input: " + key + " = " + mustInput);
        ((FormView) view).setMustInput(key, mustInput);
    }

    public void setMaxDate(Date date) {
        HostLog.add("max date: " + key + " = " + Values.format(date));
    }

    public void setMinDate(Date date) {
        HostLog.add("min date: " + key + " = " + Values.format(date));
    }

    public DateProp getProperty() {
        return new DateProp(key);
    }
}
