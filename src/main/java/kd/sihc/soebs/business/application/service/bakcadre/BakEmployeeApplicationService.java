package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;

/**
 * 后备干部人员应用服务
 */
public class BakEmployeeApplicationService {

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
        DynamicObject org = ORG_HELPER.queryOne("id,structlongnumber", new QFilter[]{new QFilter("id", "=", orgId)});
        if (org == null) {
            return null;
        }
        List<Object> orgIds = new ArrayList<>();
        for (DynamicObject sub : ORG_HELPER.query("id", new QFilter[]{new QFilter("structlongnumber", "like", org.getString("structlongnumber") + "%")})) {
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
        return employee == null;
    }

    /**
     * 呈报单位范围内的人员：有效主任职的行政组织是呈报单位或其下级组织
     */
    public List<Long> matchAuthorScopeEmployee(long reportOrgId, String appId) {
        List<Long> employeeIds = new ArrayList<>();
        List<Object> orgIds = orgAndSubOrgs(reportOrgId);
        if (orgIds == null) {
            return employeeIds;
        }
        for (DynamicObject rel : EMP_POS_ORG_REL_HELPER.query("employee", new QFilter[]{new QFilter("adminorg", "in", orgIds),
                new QFilter("isprimary", "=", "1"), new QFilter("businessstatus", "=", "1")})) {
            employeeIds.add(rel.getLong("employee.id"));
        }
        return employeeIds;
    }

    /**
     * 给定组织中已启用管理范围的干部管理权组织
     */
    public DynamicObject[] getManageorgObjects(List<Long> orgIds) {
        if (orgIds == null || orgIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return ORG_HELPER.query("id,number,name", new QFilter[]{new QFilter("id", "in", orgIds),
                new QFilter("id", "in", ManageOrgService.getInstance().getManageOrgByRef())});
    }
}
