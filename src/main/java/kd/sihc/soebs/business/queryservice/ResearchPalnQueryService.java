/*
 * Reads research plans and the researchers listed under their organization entries. Both overloads
 * of queryResearcherDetail share one walk: it loads the plan, goes through its replanentry rows
 * and collects each row's replanentity entries, optionally for one administrative org only.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.query.QFilter;

/**
 * 调研方案查询服务：方案的调研人员（调研单位分录下的人员分录）
 */
public class ResearchPalnQueryService {

    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");

    /**
     * 方案所有调研单位下的调研人员（employee、empposorgrel）
     */
    public List<DynamicObject> queryResearcherDetail(Long planId) {
        // The boxed planId is unboxed when passed on, so it must not be null.
        return researchers(planId, null);
    }

    /**
     * 方案某一调研单位下的调研人员
     */
    public List<DynamicObject> queryResearcherDetail(long planId, long adminOrgId) {
        return researchers(planId, adminOrgId);
    }

    private List<DynamicObject> researchers(long planId, Long adminOrgId) {
        List<DynamicObject> out = new ArrayList<>();
        DynamicObject plan = PLAN_HELPER.loadSingle(planId);
        // A missing plan gives an empty list.
        if (plan == null) {
            return out;
        }
        for (DynamicObject org : plan.getDynamicObjectCollection("replanentry")) {
            // A null adminOrgId means every organization; otherwise ids are compared as long
            // values, so several entries for the same org all contribute.
            if (adminOrgId == null || org.getLong("adminorg.id") == adminOrgId) {
                out.addAll(org.getDynamicObjectCollection("replanentity"));
            }
        }
        return out;
    }

    public DynamicObject[] queryResearchPlanById(List<Long> ids) {
        return PLAN_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }
}
