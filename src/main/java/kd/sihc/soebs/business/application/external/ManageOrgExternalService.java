/*
 * Organization lookups driven by the current user's rows in the platform user-rights table.
 * getCurrentUserFirstHrBu walks those rows in query order and returns the first organization
 * flagged as an HR business unit. getOrg collects the orgs granted for one entity and groups them
 * by structure project. Both read the current user from RequestContext, so results depend on the
 * session, and each call queries afresh.
 */
package kd.sihc.soebs.business.application.external;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;

/**
 * 管理组织外部服务
 */
public final class ManageOrgExternalService {

    private ManageOrgExternalService() {
    }

    /**
     * 当前用户的第一个HR业务单元：用户有权限的组织（perm_userright 行序）中第一个为HR业务单元（ishrbu）的行政组织，没有时为null
     */
    public static DynamicObject getCurrentUserFirstHrBu() {
        // One lookup is issued per rights row, so the cost grows with the number of rows the user
        // holds.
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorghr");
        DynamicObject[] rights = new HRBaseServiceHelper(PermissionServiceHelper.RIGHTS).query("org",
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        for (DynamicObject right : rights) {
            // The ishrbu = 1 filter makes queryOne return null for orgs that are not HR business
            // units, and the loop moves on to the next rights row.
            DynamicObject org = orgHelper.queryOne("id,name,ishrbu", new QFilter[]{new QFilter("id", "=", right.getLong("org")),
                    new QFilter("ishrbu", "=", "1")});
            if (org != null) {
                return org;
            }
        }
        // Reached when the user has no rights rows or none of them points to an HR business unit.
        return null;
    }

    /**
     * 当前用户在业务对象上有权限的组织，按组织结构项目分组（干部管理权组织的结构项目为 1040）。
     * 权限来自 perm_userright（user、entity、org、allorg），组织的结构项目为 haos_adminorghr 的 structproject
     */
    public static AuthorizedOrgTeamResult getOrg(String entity) {
        DynamicObject[] rights = new HRBaseServiceHelper(PermissionServiceHelper.RIGHTS).query("org,allorg",
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId()), new QFilter("entity", "=", entity)});
        // allOrg becomes true as soon as any one rights row grants all organizations. It is ORed,
        // not overwritten, so a later row cannot reset it.
        boolean allOrg = false;
        List<Long> orgIds = new ArrayList<>(rights.length);
        for (DynamicObject right : rights) {
            allOrg |= right.getBoolean("allorg");
            // Rows whose org reads as 0 carry no specific organization, for example an
            // all-organizations grant, and are left out of the id list.
            if (right.getLong("org") != 0L) {
                orgIds.add(right.getLong("org"));
            }
        }
        // A LinkedHashMap keeps structure projects in the order they first appear in the query
        // result. Orgs missing from haos_adminorghr end up in no group.
        Map<Long, List<Long>> orgTeamMap = new LinkedHashMap<>(4);
        for (DynamicObject org : new HRBaseServiceHelper("haos_adminorghr").query("id,structproject",
                new QFilter[]{new QFilter("id", "in", orgIds)})) {
            // An org granted by several rights rows is returned once by the in query, so it is
            // listed once in its project group.
            orgTeamMap.computeIfAbsent(org.getLong("structproject"), k -> new ArrayList<>()).add(org.getLong("id"));
        }
        return new AuthorizedOrgTeamResult(allOrg, orgTeamMap);
    }
}
