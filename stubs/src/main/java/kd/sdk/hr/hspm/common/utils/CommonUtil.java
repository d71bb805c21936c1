// Stand-in of the HR SDK's common utilities for running the plugins here.
package kd.sdk.hr.hspm.common.utils;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public final class CommonUtil {
    private CommonUtil() {
    }

    /** Whether the current user holds the permission item on the entity. */
    public static boolean hasPerm(String entity, String permItem, String appId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, entity, permItem);
    }
}
