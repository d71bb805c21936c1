// Stand-in of the HR library's base helper for running the plugins here.
package kd.hr.hbp.common.util;

public final class HRBaseUtils {
    private HRBaseUtils() {
    }

    public static String getNoPermMsg() {
        return "无权限执行该操作。";
    }
}
