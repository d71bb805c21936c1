// Stand-in of the HR SDK's common helper for running the plugins here: the current user's right on an entity, from perm_userright.
package kd.sdk.hr.hspm.common.utils;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public final class CommonUtil {
    private CommonUtil() {
    }

    public static boolean hasPerm(String entity, String permItem, String appId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, entity, permItem);
    }
}
