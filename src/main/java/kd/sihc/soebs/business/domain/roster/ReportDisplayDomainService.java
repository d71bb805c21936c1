/*
 * Reads a report plan's detailshowentity rows into maps keyed by shownodeid, keeping entry order.
 * getField reduces each row to its systemalias.
 */
package kd.sihc.soebs.business.domain.roster;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 显示方案的显示字段：方案分录 detailshowentity 每行一个字段（shownodeid 字段标识, systemalias, displayalias, freeze, aligntype）
 */
public final class ReportDisplayDomainService {

    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("soebs_reportplan");

    private ReportDisplayDomainService() {
    }

    /**
     * 字段标识 -> 显示配置行，按分录顺序
     */
    public static Map<String, DynamicObject> getConfigs(Long planId) {
        Map<String, DynamicObject> configs = new LinkedHashMap<>();
        // Loads only the entry, and an unknown plan id gives an empty map, not null.
        DynamicObject plan = PLAN_HELPER.queryOne("detailshowentity", new QFilter[]{new QFilter("id", "=", planId)});
        if (plan != null) {
            for (DynamicObject row : plan.getDynamicObjectCollection("detailshowentity")) {
                // If two rows share a shownodeid, the later row replaces the value but keeps the
                // first row's place in the order.
                configs.put(row.getString("shownodeid"), row);
            }
        }
        return configs;
    }

    /**
     * 字段标识 -> 系统名称，按分录顺序
     */
    public static Map<String, String> getField(Long planId) {
        Map<String, String> fields = new LinkedHashMap<>();
        getConfigs(planId).forEach((key, row) -> fields.put(key, row.getString("systemalias")));
        return fields;
    }
}
