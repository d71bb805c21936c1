/*
 * Type-scoped lookups on soebs_reportplan. The same type filter serves the F7 list, the
 * default-plan query and the duplicate-name check.
 */
package kd.sihc.soebs.business.domain.roster;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 报表显示方案（soebs_reportplan：name, type, person, isdefault, 分录 detailshowentity）
 */
public final class ReportPlanDomainService {

    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("soebs_reportplan");

    private ReportPlanDomainService() {
    }

    /**
     * 方案F7：只列该类型的方案
     */
    public static QFilter getPlanFilter(String type) {
        return new QFilter("type", "=", type);
    }

    /**
     * 该类型的默认方案（isdefault），没有时为null
     */
    public static DynamicObject getDefaultPlan(String type) {
        return PLAN_HELPER.queryOne("id,name,type", new QFilter[]{getPlanFilter(type), new QFilter("isdefault", "=", "1")});
    }

    /**
     * 同类型下是否已有同名的其他方案
     */
    public static boolean isExist(String type, String name, Long id) {
        QFilter filter = getPlanFilter(type).and(new QFilter("name", "=", name));
        // With a null or 0 id, every same-named plan of the type counts. Otherwise the row with
        // that id is excluded, so a plan keeping its own name is not a duplicate.
        if (id != null && id != 0L) {
            filter.and(new QFilter("id", "!=", id));
        }
        return PLAN_HELPER.queryOne("id", new QFilter[]{filter}) != null;
    }
}
