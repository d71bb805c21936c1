// Stand-in of the platform's string utilities (kd.bos) for running the plugins here.
package kd.bos.dataentity.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean equals(String a, String b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static String substringAfterLast(String text, String separator) {
        return org.apache.commons.lang3.StringUtils.substringAfterLast(text, separator);
    }
}
