// Stand-in of the platform's licence service (kd.bos) for running the plugins here: no licence is installed, so every check is refused.
package kd.bos.license;

import kd.bos.dataentity.resource.ResManager;

public final class LicenseServiceHelper {
    private LicenseServiceHelper() {
    }

    /** Whether the installed licence grants the certificate item for this many users: none is installed here. */
    public static LicenseCheckResult checkCertItem(String certItem, int userCount) {
        return new LicenseCheckResult(false, ResManager.loadKDString("未找到许可项“%s”的有效许可，请联系管理员安装许可证。",
                "LicenseServiceHelper_0", "bos-license", certItem));
    }
}
