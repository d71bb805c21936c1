// Stand-in of the HR SDK (person file) for running the plugins here: today's first and last instants.
package kd.sdk.hr.hspm.common.utils;

import java.util.Calendar;
import java.util.Date;

public final class HspmDateUtils {
    private HspmDateUtils() {
    }

    public static Date getMidnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date getLastSecond() {
        return new Date(getMidnight().getTime() + 86399000L);
    }
}
