// Stand-in of the platform (kd.bos) for running the plugins here: a date field; its limits are logged.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.host.HostLog;
import kd.bos.host.Values;

public class DateEdit extends FieldEdit {
    public void setMaxDate(Date date) {
        HostLog.add("max date: " + key + " = " + Values.format(date));
    }

    public void setMinDate(Date date) {
        HostLog.add("min date: " + key + " = " + Values.format(date));
    }
}
