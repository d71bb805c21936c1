package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研人员查询服务
 */
public class ResearcherQueryService {

    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    public DynamicObject[] queryResearchers(List<Long> researcherIds) {
        return RESEARCHER_HELPER.query("", new QFilter[]{new QFilter("id", "in", researcherIds)});
    }

    public DynamicObject[] queryResearchersByPlanId(long planId) {
        return RESEARCHER_HELPER.query("", new QFilter[]{new QFilter("researchplan", "=", planId)});
    }

    public DynamicObject[] queryAllResearchersByTask(long taskId) {
        return RESEARCHER_HELPER.query("", new QFilter[]{new QFilter("researchtask", "=", taskId)});
    }
}
