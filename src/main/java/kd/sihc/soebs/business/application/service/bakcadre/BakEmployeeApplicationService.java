package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部人员应用服务
 */
public class BakEmployeeApplicationService {

    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    private static final HRBaseServiceHelper EMP_POS_ORG_REL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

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
        List<Long> orgIds = new ArrayList<>();
        orgIds.add(reportOrgId);
        for (int i = 0; i < orgIds.size(); i++) {
            for (DynamicObject child : ADMIN_ORG_HELPER.query("id", new QFilter[]{new QFilter("parent", "=", orgIds.get(i))})) {
                orgIds.add(child.getLong("id"));
            }
        }
        List<Long> employeeIds = new ArrayList<>();
        for (DynamicObject rel : EMP_POS_ORG_REL_HELPER.query("employee", new QFilter[]{new QFilter("adminorg", "in", orgIds),
                new QFilter("isprimary", "=", "1"), new QFilter("businessstatus", "=", "1")})) {
            employeeIds.add(rel.getLong("employee.id"));
        }
        return employeeIds;
    }
}
