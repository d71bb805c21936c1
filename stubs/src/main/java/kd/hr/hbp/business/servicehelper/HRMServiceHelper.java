// Stand-in of the HR library's service call helper for running the plugins here: the HR services called are answered from the store.
package kd.hr.hbp.business.servicehelper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.DimValueResult;

public final class HRMServiceHelper {
    /** A user's data rules: rows {user, entity, permitem, field, op, value}; a row passes a rule when it matches the rule's filter. */
    public static final String DATA_RULES = "perm_datarule";

    private HRMServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloud, String app, String service, String method, Object... args) {
        if ("IHRCSDataPermissionService".equals(service) && "matchDataRule".equals(method)) {
            return (T) matchDataRule((Long) args[0], (String) args[2], (String) args[3], (QFilter[]) args[4]);
        }
        if ("IHRCSBizDataPermissionService".equals(service) && "getEntityDimValue".equals(method)) {
            return (T) getEntityDimValue((Long) args[0], (String) args[2], (String) args[3]);
        }
        throw new UnsupportedOperationException("no stand-in for " + cloud + "." + app + "." + service + "." + method);
    }

    /**
     * The HRMP services called: the person service {"person": [ids]} -> {"data": {personId: {"user": userId}}}, users being the
     * bos_user rows that name the person; the admin orgs a user may pick for a form's permission item, from rows of
     * perm_userright {user, entity, permitem, org, allorg}.
     */
    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        if ("IHRPIPersonService".equals(service) && "getUserIdByPersonInfo".equals(method)) {
            Map<Long, Map<String, Long>> data = new LinkedHashMap<>();
            for (DynamicObject user : Store.query("bos_user", new QFilter("person.id", "in", ((Map<String, List<Long>>) args[0]).get("person")))) {
                Map<String, Long> info = new LinkedHashMap<>();
                info.put("user", user.getLong("id"));
                data.put(user.getLong("person.id"), info);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("data", data);
            return result;
        }
        if (!"IHRCSBizDataPermissionService".equals(service) || !"getUserAdminOrgs".equals(method)) {
            throw new UnsupportedOperationException("no stand-in for " + app + "." + service + "." + method);
        }
        List<DynamicObject> rights = PermissionServiceHelper.rights((Long) args[0], (String) args[2], (String) args[3]);
        boolean all = rights.stream().anyMatch(r -> r.getBoolean("allorg"));
        List<Long> orgs = new java.util.ArrayList<>();
        rights.stream().filter(r -> !r.getBoolean("allorg")).forEach(r -> orgs.add(r.getLong("org.id")));
        return new kd.hr.hbp.common.model.AuthorizedOrgResult(all, orgs);
    }

    /** Each row of the entity under the filters: true when one of the user's data rules for the entity and permission item matches it. */
    private static Map<Long, Boolean> matchDataRule(long userId, String entity, String permItem, QFilter[] filters) {
        List<DynamicObject> rules = Store.query(DATA_RULES, new QFilter("user", "=", userId),
                new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem));
        Map<Long, Boolean> result = new LinkedHashMap<>();
        for (DynamicObject row : Store.query(entity, filters)) {
            result.put(row.getLong("id"), rules.stream().anyMatch(rule ->
                    new QFilter(rule.getString("field"), rule.getString("op"), rule.get("value")).match(row)));
        }
        return result;
    }

    /** The orgs of the user's rights rows (perm_userright {user, entity, permitem, org, allorg}) for the form and item; all when one row has allorg. */
    private static DimValueResult getEntityDimValue(long userId, String entity, String permItem) {
        List<DynamicObject> rights = PermissionServiceHelper.rights(userId, entity, permItem);
        Set<String> orgs = new LinkedHashSet<>();
        rights.forEach(r -> orgs.add(r.getString("org")));
        return new DimValueResult(rights.stream().anyMatch(r -> r.getBoolean("allorg")), orgs);
    }
}
