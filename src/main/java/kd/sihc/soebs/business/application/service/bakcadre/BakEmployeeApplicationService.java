package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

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
}
