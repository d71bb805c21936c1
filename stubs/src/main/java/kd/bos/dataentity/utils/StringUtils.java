// Stand-in of the platform's string helper (kd.bos) for running the plugins here: commons-lang3 does the work.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    public static boolean isNotBlank(Object s) {
        return s != null && !s.toString().trim().isEmpty();
    }
}
