// Stand-in of the HR library's date helper for running the plugins here: the HR system's latest date is 2999-12-31.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    /** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (the text may go on after the date); empty text gives null. */
    public static Date parseDate(String text) throws ParseException {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.trim());
        } catch (ParseException e) {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text.trim());
        }
    }

    /** The text in the pattern; text left after the pattern is ignored, as SimpleDateFormat does. */
    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static Date getSysMaxDate() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse("2999-12-31");
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String format(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** Whether a's day comes after b's day. */
    public static boolean dayAfter(Date a, Date b) {
        return a != null && b != null && format(a).compareTo(format(b)) > 0;
    }

    public static Date addDay(Date date, long days) {
        return new Date(date.getTime() + days * 24L * 3600L * 1000L);
    }

    public static boolean dayEquals(Date a, Date b) {
        return a != null && b != null && format(a).equals(format(b));
    }

    /** The whole units ("yyyy": years completed) from one date to the other. */
    public static long dateDiff(String unit, Date from, Date to) {
        java.time.LocalDate a = from.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        java.time.LocalDate b = to.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        if (!"yyyy".equals(unit)) {
            throw new IllegalArgumentException("unit " + unit);
        }
        return java.time.temporal.ChronoUnit.YEARS.between(a, b);
    }

    public static Date getFirstDayOfCurrentMonth() {
        return java.sql.Date.valueOf(java.time.LocalDate.now().withDayOfMonth(1));
    }
}
