// Stand-in of the platform's permission service (kd.bos) for running the plugins here: a user's rights are rows of the store entity perm_userright {user, entity, permitem, org, allorg}.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public final class PermissionServiceHelper {
    public static final String RIGHTS = "perm_userright";

    private PermissionServiceHelper() {
    }

    /** The user's rights rows for the entity and permission item (the HR permission services read them too). */
    public static List<DynamicObject> rights(long userId, String entity, String permItem) {
        return Store.query(RIGHTS, new QFilter("user", "=", userId), new QFilter("entity", "=", entity),
                new QFilter("permitem", "=", permItem));
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity, String permItem) {
        List<Long> orgs = new ArrayList<>();
        boolean all = false;
        for (DynamicObject row : rights(userId, entity, permItem)) {
            all |= row.getBoolean("allorg");
            if (row.get("org") != null) {
                orgs.add(row.getLong("org"));
            }
        }
        return new HasPermOrgResult(all, orgs);
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entity, String permItem) {
        return !rights(userId, entity, permItem).isEmpty();
    }

    public static boolean checkPermission(long userId, String appId, String entity, String permItem) {
        return !rights(userId, entity, permItem).isEmpty();
    }

}
