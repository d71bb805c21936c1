package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;

/**
 * 后备干部人员应用服务
 */
public class BakEmployeeApplicationService {

    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    private static final HRBaseServiceHelper EMPPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * 组织及其下级组织（结构长编码 structlongnumber 以其开头）的人员：部门 dpt 在这些组织中；组织不存在时无规则（null）
     */
    public QFilter matchDataRuleForIncludesub(Long orgId) {
        DynamicObject org = ORG_HELPER.queryOne("id,structlongnumber", new QFilter[]{new QFilter("id", "=", orgId)});
        if (org == null) {
            return null;
        }
        List<Object> orgIds = new ArrayList<>();
        for (DynamicObject sub : ORG_HELPER.query("id", new QFilter[]{new QFilter("structlongnumber", "like", org.getString("structlongnumber") + "%")})) {
            orgIds.add(sub.getPkValue());
        }
        return new QFilter("dpt", "in", orgIds);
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
}
