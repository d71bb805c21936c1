// Stand-in of the platform's date-range field (kd.bos.form.field) for running the plugins here: its two fields are KEY's begin and end date fields of the registry ("range": {"date": ["begindate", "enddate"]}).
package kd.bos.form.field;

import java.util.Date;

import kd.bos.host.HostLog;
import kd.bos.host.Values;
import kd.bos.mvc.form.FormView;

public class DateRangeEdit extends FieldEdit {
    public void setMaxDate(Date maxDate) {
        HostLog.add("max date: " + key + " = " + Values.format(maxDate));
    }

    public String getStartDateFieldKey() {
        return ((FormView) view).getForm().ranges.get(key).get(0);
    }

    public String getEndDateFieldKey() {
        return ((FormView) view).getForm().ranges.get(key).get(1);
    }
}
