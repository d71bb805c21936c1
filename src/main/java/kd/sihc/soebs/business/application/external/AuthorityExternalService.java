package kd.sihc.soebs.business.application.external;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 数据权限
 */
public final class AuthorityExternalService {

    private AuthorityExternalService() {
    }

    /**
     * 用户有权的行政组织：参数依次为用户id、应用、实体、权限项、组织属性、扩展参数
     */
    public static AuthorizedOrgResult getUserAdminOrgsF7(Object[] params) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs((Long) params[0], "15", (String) params[1],
                (String) params[2], (String) params[3]);
        return new AuthorizedOrgResult(result.hasAllOrgPerm(), result.getHasPermOrgs());
    }

    /**
     * 当前用户在实体该权限项上的数据规则，以可见数据的 id 过滤表示；未配置数据规则时为 null（不限制）
     */
    public static QFilter getDataRule(String entity, String permItem, QFilter[] filters) {
        Map<Long, Boolean> match = HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService", "matchDataRule",
                RequestContext.get().getCurrUserId(), "", entity, permItem, filters == null ? new QFilter[0] : filters);
        if (!hasRule(entity, permItem)) {
            return null;
        }
        List<Long> ids = match.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());
        return new QFilter("id", "in", ids);
    }

    private static boolean hasRule(String entity, String permItem) {
        return new HRBaseServiceHelper(HRMServiceHelper.DATA_RULES).query("id", new QFilter[]{
                new QFilter("user", "=", RequestContext.get().getCurrUserId()),
                new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)}).length > 0;
    }
}
