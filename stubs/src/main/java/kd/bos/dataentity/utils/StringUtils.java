// Stand-in of the platform's string helper (kd.bos) for running the plugins here: commons-lang3 does the work.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /** Any value: not blank when its text is not. */
    public static boolean isNotBlank(Object value) {
        return value != null && isNotBlank(value.toString());
    }
}
