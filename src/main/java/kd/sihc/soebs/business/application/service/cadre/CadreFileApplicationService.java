/*
 * Two services on cadre files. sortByRuleConfig builds one comparator from the configured sort
 * rules and sorts all current, valid, active cadre files with it. It then numbers the files so
 * that equal files share a number, and saves them in one batch. matchDataRule asks the permission
 * service whether the current user's data rule covers each given file.
 */
package kd.sihc.soebs.business.application.service.cadre;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.sort.CadreSortRuleMappingEntityService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 干部档案应用服务
 */
public class CadreFileApplicationService {

    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    /**
     * 按排序规则重排在任干部档案：规则值相同的档案排序号相同（rulesortnum），同号内按用户排序号（usersortnum）
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sortByRuleConfig() {
        // The starting comparator treats every pair as equal, so with no rules every file gets
        // rulesortnum 1.
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (DynamicObject rule : ServiceFactory.getService(CadreSortRuleMappingEntityService.class).getSortRules()) {
            String field = rule.getString("sortfield");
            // Each field value must be Comparable, or the comparison fails with
            // ClassCastException. Nulls sort after values in ascending order.
            Comparator<DynamicObject> byField = Comparator.comparing(dy -> (Comparable) dy.get(field),
                    Comparator.nullsLast(Comparator.naturalOrder()));
            // Rules are chained in the order returned, so later rules only break ties. Reversing
            // also moves null values to the front for descending rules.
            order = order.thenComparing(HRStringUtils.equals(rule.getString("sortorder"), "desc") ? byField.reversed() : byField);
        }
        DynamicObject[] cadreFiles = CADRE_FILE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("iscurrentversion", "=", "1"),
                new QFilter("datastatus", "=", "1"), new QFilter("businessstatus", "=", "1")});
        Arrays.sort(cadreFiles, order);
        int ruleSortNum = 0;
        for (int i = 0; i < cadreFiles.length; i++) {
            // The number grows only when a file differs from the one before it under the full
            // comparator. For example, values 5, 5, 7 ascending give 1, 1, 2.
            if (i == 0 || order.compare(cadreFiles[i - 1], cadreFiles[i]) != 0) {
                ruleSortNum++;
            }
            cadreFiles[i].set("rulesortnum", ruleSortNum);
        }
        CADRE_FILE_HELPER.save(cadreFiles);
    }

    /**
     * 当前用户的干部档案数据规则是否包含各档案
     */
    public Map<Object, Boolean> matchDataRule(List<Long> cadreFileIds) {
        // The app id is resolved from app metadata for soecadm on each call and passed to the
        // permission service.
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        // The result is the remote service's map as returned, presumably keyed by file id. The raw
        // generic type is accepted unchecked.
        return HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService", "matchDataRule",
                new Object[]{RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile", "47150e89000000ac",
                        new QFilter[]{new QFilter("id", "in", cadreFileIds)}, new HashMap<>(1)});
    }
}
