// Stand-in of the HR library's base helper for running the plugins here.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.resource.ResManager;

public final class HRBaseUtils {
    private HRBaseUtils() {
    }

    public static String getNoPermMsg() {
        return ResManager.loadKDString("无权限执行该操作。", "HRBaseUtils_0", "hrmp-hbp-common");
    }
}
