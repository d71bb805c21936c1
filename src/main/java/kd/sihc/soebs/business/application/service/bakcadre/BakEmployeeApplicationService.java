package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 后备干部：人员范围
 */
public class BakEmployeeApplicationService {

    /** 当前用户数据权限范围内、任职于该行政组织的人员 */
    public List<Long> matchAuthorScopeEmployee(Long adminOrgId, String appId) {
        Map<Long, Boolean> match = HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService", "matchDataRule",
                RequestContext.get().getCurrUserId(), appId, "hrpi_employee", "47150e89000000ac",
                new QFilter[]{new QFilter("adminorg.id", "=", adminOrgId)});
        return match.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());
    }
}
