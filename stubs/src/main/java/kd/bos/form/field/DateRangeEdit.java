// Stand-in of the platform (kd.bos) for running the plugins here: a date range whose two field keys are KEY_startdate and KEY_enddate.
package kd.bos.form.field;

public class DateRangeEdit extends FieldEdit {
    public String getStartDateFieldKey() {
        return key + "_startdate";
    }

    public String getEndDateFieldKey() {
        return key + "_enddate";
    }
}
