// Stand-in of the HR library's string helper for running the plugins here: commons-lang3 does the work.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public final class HRStringUtils extends StringUtils {
    private HRStringUtils() {
    }
}
