package kd.sihc.soebs.business.application.external;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;

/**
 * 当前用户在业务对象上有权限的组织，按组织结构项目分组（干部管理权组织的结构项目为 1040）。
 * 权限来自 perm_userright（user、entity、org、allorg），组织的结构项目为 haos_adminorghr 的 structproject
 */
public final class ManageOrgExternalService {

    private ManageOrgExternalService() {
    }

    public static AuthorizedOrgTeamResult getOrg(String entity) {
        DynamicObject[] rights = new HRBaseServiceHelper("perm_userright").query("org,allorg",
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId()), new QFilter("entity", "=", entity)});
        boolean allOrg = false;
        List<Long> orgIds = new ArrayList<>(rights.length);
        for (DynamicObject right : rights) {
            allOrg |= right.getBoolean("allorg");
            if (right.getLong("org") != 0L) {
                orgIds.add(right.getLong("org"));
            }
        }
        Map<Long, List<Long>> orgTeamMap = new LinkedHashMap<>(4);
        for (DynamicObject org : new HRBaseServiceHelper("haos_adminorghr").query("id,structproject",
                new QFilter[]{new QFilter("id", "in", orgIds)})) {
            orgTeamMap.computeIfAbsent(org.getLong("structproject"), k -> new ArrayList<>()).add(org.getLong("id"));
        }
        return new AuthorizedOrgTeamResult(allOrg, orgTeamMap);
    }
}
