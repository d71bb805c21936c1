// Stand-in of the platform's string utilities (kd.bos) for running the plugins here.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotBlank(Object s) {
        return s != null && !s.toString().trim().isEmpty();
    }
}
