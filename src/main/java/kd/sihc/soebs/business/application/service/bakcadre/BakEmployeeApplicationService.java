package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;

/**
 * 后备干部：人员范围
 */
public class BakEmployeeApplicationService {

    private static final HRBaseServiceHelper EMPPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    /** 主任职在该行政组织、且在当前用户人员数据权限范围内的人员 */
    public List<Long> matchAuthorScopeEmployee(Long adminOrgId, String appId) {
        List<Long> employeeIds = Arrays.stream(EMPPOSORGREL.query("employee", new QFilter[]{new QFilter("adminorg.id", "=", adminOrgId),
                        new QFilter("isprimary", "=", "1"), new QFilter("businessstatus", "=", "1"), new QFilter("iscurrentversion", "=", "1")}))
                .map(dy -> dy.getLong("employee.id")).distinct().collect(Collectors.toList());
        Map<Long, Boolean> match = HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService", "matchDataRule",
                RequestContext.get().getCurrUserId(), appId, "hrpi_employee", "47150e89000000ac",
                new QFilter[]{new QFilter("id", "in", employeeIds)});
        return match.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");


    /**
     * 组织及其下级组织中当前用户有权的人员范围（按行政组织过滤）；无权时返回 null
     */
    public QFilter matchDataRuleForIncludesub(Long orgId) {
        DynamicObject org = ORG_HELPER.loadSingle(orgId);
        if (org == null) {
            return null;
        }
        String longNumber = org.getString("longnumber");
        AuthorizedOrgResult permOrgs = AuthorityExternalService.getUserAdminOrgsF7(new Object[]{RequestContext.get().getCurrUserId(),
                "soecadm", "hrpi_employee", "47150e89000000ac", "adminorg", null});
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject sub : ORG_HELPER.query("id,longnumber", null)) {
            String subNumber = sub.getString("longnumber");
            boolean below = sub.getLong("id") == orgId
                    || (longNumber != null && subNumber != null && subNumber.startsWith(longNumber + "!"));
            if (below && (permOrgs.isHasAllOrgPerm() || permOrgs.getHasPermOrgs().contains(sub.getLong("id")))) {
                orgIds.add(sub.getLong("id"));
            }
        }
        return orgIds.isEmpty() ? null : new QFilter("adminorg.id", "in", orgIds);
    }


    /**
     * 管理组织
     */
    public DynamicObject[] getManageorgObjects(List<Long> orgIds) {
        return ORG_HELPER.query("id,number,name", new QFilter[]{new QFilter("id", "in", orgIds)});
    }

    /**
     * 不可作为调研人员的员工（不存在或不在职）时为 true
     */
    public boolean filterEmployee(long employeeId) {
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").loadSingle(employeeId);
        return employee == null || !"1".equals(employee.getString("businessstatus"));
    }

    /**
     * 组织及其下级组织中当前用户有权的员工：主任职所在行政组织在该范围内
     */
    public List<Long> matchDataRuleIncludesub(Long orgId) {
        QFilter orgFilter = matchDataRuleForIncludesub(orgId);
        if (orgFilter == null) {
            return new ArrayList<>();
        }
        return Arrays.stream(new HRBaseServiceHelper("hrpi_empposorgrel").query("employee", new QFilter[]{orgFilter,
                new QFilter("isprimary", "=", "1"), new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")}))
                .map(rel -> rel.getLong("employee.id")).distinct().collect(Collectors.toList());
    }
}
