package kd.sihc.soebs.business.application.external;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.bos.context.RequestContext;

/**
 * 权限外部服务：用户有权的行政组织、数据规则
 */
public final class AuthorityExternalService {

    private AuthorityExternalService() {
    }

    /**
     * 参数依次为用户id、应用、实体、权限项、组织属性、扩展参数
     */
    public static AuthorizedOrgResult getUserAdminOrgsF7(Object[] params) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs((Long) params[0], "15", (String) params[1],
                (String) params[2], (String) params[3]);
        return new AuthorizedOrgResult(result.hasAllOrgPerm(), result.getHasPermOrgs());
    }

    /**
     * 当前用户在实体、权限项上的数据规则；没有规则时返回 null
     */
    public static QFilter getDataRule(String entity, String permItem, Object extend) {
        List<DynamicObject> rules = Store.query(HRMServiceHelper.DATA_RULES, new QFilter("user", "=", RequestContext.get().getCurrUserId()),
                new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem));
        QFilter filter = null;
        for (DynamicObject rule : rules) {
            QFilter one = new QFilter(rule.getString("field"), rule.getString("op"), rule.get("value"));
            filter = filter == null ? one : filter.or(one);
        }
        return filter;
    }
}
