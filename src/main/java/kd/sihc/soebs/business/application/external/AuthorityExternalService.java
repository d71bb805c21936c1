/*
 * Static helpers that turn the current user's permissions into query inputs. getUserAdminOrgsF7
 * asks the platform permission service for the user's permitted organizations and wraps the answer
 * in an AuthorizedOrgResult. getDataRule reads the user's rows in perm_datarule for one entity and
 * permission item and joins them into a single QFilter. Neither method caches anything, so each
 * call queries again.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 权限外部服务：用户有权的行政组织、数据规则
 */
public final class AuthorityExternalService {

    /** 用户的数据规则：{user, entity, permitem, field, op, value} */
    private static final HRBaseServiceHelper DATA_RULE_HELPER = new HRBaseServiceHelper("perm_datarule");

    private AuthorityExternalService() {
    }

    /**
     * @param params {用户id, 应用, 实体, 权限项, 组织属性, 自定义参数}
     * @return 用户在该实体、权限项上有权的行政组织
     */
    public static AuthorizedOrgResult getUserAdminOrgsF7(Object[] params) {
        // The params array is positional: index 0 must be a Long user id, indexes 1 to 3 Strings
        // for app, entity and permission item. Elements 4 and 5 are not read. A wrongly typed
        // element fails at the cast.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs((Long) params[0], "01", (String) params[1],
                (String) params[2], (String) params[3]);
        // Only the all-organizations flag and the list of permitted organizations are carried over
        // into the HR result type.
        return new AuthorizedOrgResult(result.hasAllOrgPerm(), result.getHasPermOrgs());
    }

    /**
     * 当前用户在实体、权限项上的数据规则，多条规则取并集；没有规则时返回 null（不限制）
     *
     * @param customParams 自定义参数，调用方均不传
     */
    public static QFilter getDataRule(String entityNumber, String permItemId, Map<String, Object> customParams) {
        // The user is always the request's current user, so the same arguments can give different
        // rules for different sessions.
        DynamicObject[] rules = DATA_RULE_HELPER.query("field,op,value", new QFilter[]{
                new QFilter("user", "=", RequestContext.get().getCurrUserId()), new QFilter("entity", "=", entityNumber),
                new QFilter("permitem", "=", permItemId)});
        QFilter filter = null;
        for (DynamicObject rule : rules) {
            QFilter ruleFilter = new QFilter(rule.getString("field"), rule.getString("op"), rule.get("value"));
            // Rules are ORed in query order. For example, rules (dept = 5) and (level = 2) yield
            // dept = 5 OR level = 2, so a row passes if it meets any single rule.
            filter = filter == null ? ruleFilter : filter.or(ruleFilter);
        }
        return filter;
    }
}
