// Stand-in of the HR SDK's filter helper for running the plugins here: a file whose initialisation is finished has initstatus "2".
package kd.sdk.hr.hspm.common.utils;

import kd.bos.orm.query.QFilter;

public final class QFilterUtil {
    private QFilterUtil() {
    }

    public static QFilter getInitStatusFinish() {
        return new QFilter("initstatus", "=", "2");
    }
}
