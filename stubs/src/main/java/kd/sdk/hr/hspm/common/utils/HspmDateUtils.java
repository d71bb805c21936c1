// Stand-in of the HR SDK (person file) for running the plugins here: today's first and last instants.
package kd.sdk.hr.hspm.common.utils;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public final class HspmDateUtils {
    private HspmDateUtils() {
    }

    public static Date getMidnight() {
        return DateUtils.truncate(new Date(), Calendar.DATE);
    }

    public static Date getLastSecond() {
        return new Date(getMidnight().getTime() + 86399000L);
    }
}
