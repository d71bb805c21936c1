/*
 * Resolves employee and organization scopes for backup cadres. Organization scopes are built by
 * orgAndSubOrgs, which matches the org's structure long number as a prefix. Employees are resolved
 * by currentMainPostEmployees from current active primary assignments. matchAuthorScopeEmployee
 * also intersects the org scope with the current user's permitted orgs before resolving employees.
 * A missing org yields null from orgAndSubOrgs, which gives no rule in matchDataRuleForIncludesub
 * and an empty employee list elsewhere.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.stream.Collectors;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;

/**
 * 后备干部人员应用服务
 */
public class BakEmployeeApplicationService {

    /**
     * The static helpers are shared by every instance and hold no per-call state.
     */
    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    private static final HRBaseServiceHelper EMP_POS_ORG_REL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * 组织及其下级组织（结构长编码 structlongnumber 以其开头）的人员：部门 dpt 在这些组织中；组织不存在时无规则（null）
     */
    public QFilter matchDataRuleForIncludesub(Long orgId) {
        List<Object> orgIds = orgAndSubOrgs(orgId);
        return orgIds == null ? null : new QFilter("dpt", "in", orgIds);
    }

    /** 组织及其下级组织的 id；组织不存在时为 null */
    private List<Object> orgAndSubOrgs(Long orgId) {
        // Only id and structlongnumber are read. The long number is the prefix used to find
        // sub-organizations.
        DynamicObject org = ORG_HELPER.queryOne("id,structlongnumber", new QFilter[]{new QFilter("id", "=", orgId)});
        if (org == null) {
            return null;
        }
        List<Object> orgIds = new ArrayList<>();
        // The prefix match also returns the org itself, because its own number starts with itself.
        // For example, 0101 matches 0101 and 010102.
        for (DynamicObject sub : ORG_HELPER.query("id", new QFilter[]{new QFilter("structlongnumber", "like", org.getString("structlongnumber") + "%")})) {
            // Primary key values are collected as Object, so the list can be passed straight to an
            // in filter.
            orgIds.add(sub.getPkValue());
        }
        return orgIds;
    }

    /**
     * @return true 表示人员不存在或不是有效（在职）人员，应过滤掉
     */
    public boolean filterEmployee(long employeeId) {
        DynamicObject employee = EMPLOYEE_HELPER.queryOne("id,businessstatus", new QFilter[]{
                new QFilter("id", "=", employeeId), new QFilter("businessstatus", "=", "1")});
        // Returns true both for an unknown id and for an employee whose businessstatus is not 1.
        return employee == null;
    }

    /**
     * 呈报单位范围内当前用户在该应用有权管理的人员：当前版本的有效主任职在呈报单位或其下级组织中，且该组织在用户的人员权限内
     */
    public List<Long> matchAuthorScopeEmployee(long reportOrgId, String appId) {
        List<Object> orgIds = orgAndSubOrgs(reportOrgId);
        // The params array follows the order expected by getUserAdminOrgsF7, whose first four
        // entries must be the user id, app, entity and permission item.
        AuthorizedOrgResult rights = AuthorityExternalService.getUserAdminOrgsF7(new Object[]{RequestContext.get().getCurrUserId(), appId,
                "hrpi_employee", "47150e89000000ac", "adminorg", new HashMap<>()});
        // With all-org permission the full org scope is kept. Otherwise only orgs in both the
        // scope and the permitted list remain, which may leave the list empty.
        if (orgIds != null && !rights.isHasAllOrgPerm()) {
            orgIds.retainAll(rights.getHasPermOrgs());
        }
        return currentMainPostEmployees(orgIds);
    }

    /**
     * 给定组织中已启用管理范围的干部管理权组织
     */
    public DynamicObject[] getManageorgObjects(List<Long> orgIds) {
        // Null or empty input returns an empty array without querying.
        if (orgIds == null || orgIds.isEmpty()) {
            return new DynamicObject[0];
        }
        // Both in filters must hold, so only orgs in the given ids and in the managed-org list
        // from ManageOrgService are returned.
        return ORG_HELPER.query("id,number,name", new QFilter[]{new QFilter("id", "in", orgIds),
                new QFilter("id", "in", ManageOrgService.getInstance().getManageOrgByRef())});
    }

    /**
     * 组织及其下级组织的员工：当前主任职的行政组织在该范围内
     */
    public List<Long> matchDataRuleIncludesub(Long orgId) {
        // Unlike matchAuthorScopeEmployee, no permission intersection is applied here.
        return currentMainPostEmployees(orgAndSubOrgs(orgId));
    }

    /** 当前版本的有效主任职在这些组织中的员工；组织为 null 时没有 */
    private List<Long> currentMainPostEmployees(List<Object> orgIds) {
        // A null scope, meaning the org was not found, returns an empty mutable list instead of
        // querying.
        if (orgIds == null) {
            return new ArrayList<>();
        }
        // Only current-version, active primary assignments count. distinct keeps the first
        // occurrence, so an employee appears once in query order.
        return Arrays.stream(EMP_POS_ORG_REL_HELPER.query("employee", new QFilter[]{new QFilter("adminorg", "in", orgIds),
                new QFilter("isprimary", "=", "1"), new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")}))
                .map(rel -> rel.getLong("employee.id")).distinct().collect(Collectors.toList());
    }
}
