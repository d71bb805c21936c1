package kd.sihc.soebs.business.application.external;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;

/**
 * 干部管理组织外部服务：当前用户在实体上有权的管理组织（权限结构项目 1040）
 */
public final class ManageOrgExternalService {

    /** 干部管理组织的权限结构项目 */
    public static final Long STRUCT_PROJECT_ID = 1040L;

    private ManageOrgExternalService() {
    }

    public static AuthorizedOrgTeamResult getOrg(String entity) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "15", "soecadm",
                entity, "47150e89000000ac");
        Map<Long, List<Long>> teams = new HashMap<>(1);
        teams.put(STRUCT_PROJECT_ID, result.getHasPermOrgs());
        return new AuthorizedOrgTeamResult(result.hasAllOrgPerm(), teams);
    }
}
