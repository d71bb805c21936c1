/*
 * Filters a multi-view configuration's tab list down to the tabs whose mapped form the current
 * user may view in the soecadm app.
 */
package kd.sihc.soebs.business.cadre.file;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 多视图页签权限：去掉当前用户无查看权的页签（就地修改配置中的 tabentry）
 */
public class MultiViewTempService {

    private static final MultiViewTempService INSTANCE = new MultiViewTempService();

    /** 查看权限项 */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    public static MultiViewTempService getInstance() {
        return INSTANCE;
    }

    /**
     * 按页签对应的业务对象（mappingFormid）校验查看权，无权的页签从 tabentry 中移除
     *
     * @return 保留的页签
     */
    public List<Map<String, Object>> getInfoGroupAuthList(Map<String, Object> infoGroupConfig) {
        // The list is changed in place, so the caller's configuration loses the removed tabs too.
        // The returned list is that same object, or null when there is no tabentry.
        List<Map<String, Object>> tabEntry = (List<Map<String, Object>>) infoGroupConfig.get("tabentry");
        if (tabEntry != null) {
            long userId = RequestContext.get().getCurrUserId();
            // Each tab costs one permission check against its mappingFormid with the view
            // permission item.
            tabEntry.removeIf(tab -> !PermissionServiceHelper.checkPermission(userId, "soecadm",
                    (String) tab.get("mappingFormid"), VIEW_PERM_ITEM));
        }
        return tabEntry;
    }
}
