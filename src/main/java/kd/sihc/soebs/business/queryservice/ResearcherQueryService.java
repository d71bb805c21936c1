package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研人员查询服务（soebs_researchernew）
 */
public class ResearcherQueryService {

    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    public DynamicObject[] queryResearchersByPlanId(long planId) {
        return RESEARCHER_HELPER.query("id,employee,surverystatus,researchplan,researchtask",
                new QFilter[]{new QFilter("researchplan.id", "=", planId)});
    }
}
