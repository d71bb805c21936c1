// Stand-in of the HR SDK (person file) for running the plugins here: date limits and year differences of the person-file pages.
package kd.sdk.hr.hspm.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.form.IFormView;
import kd.bos.form.field.DateEdit;
import kd.bos.host.Values;

public final class BusinessUtils {
    private BusinessUtils() {
    }

    /** Limits a date field to today or earlier (maxToday) and/or to today or later (minToday). */
    public static void setDateLimit(IFormView view, String field, boolean minToday, boolean maxToday) {
        DateEdit edit = view.getControl(field);
        if (minToday) {
            edit.setMinDate(HspmDateUtils.getMidnight());
        }
        if (maxToday) {
            edit.setMaxDate(HspmDateUtils.getLastSecond());
        }
    }

    /** Years from earlier to later, with two decimals (days / 365). */
    public static BigDecimal calcYearsDiff(Date later, Date earlier) {
        long days = (later.getTime() - earlier.getTime()) / 86400000L;
        return BigDecimal.valueOf(days).divide(BigDecimal.valueOf(365), 2, RoundingMode.HALF_UP);
    }

    /** A ticked "no fixed term" box empties (unless loading) and locks the date; unticked unlocks it. */
    public static void dateChangedAfterSelected(IFormView view, String checkBox, String dateField, boolean onLoad) {
        if (Values.toBoolean(view.getModel().getValue(checkBox))) {
            if (!onLoad) {
                view.getModel().setValue(dateField, null);
            }
            view.setEnable(Boolean.FALSE, dateField);
        } else if (!onLoad) {
            view.setEnable(Boolean.TRUE, dateField);
        }
    }
}
