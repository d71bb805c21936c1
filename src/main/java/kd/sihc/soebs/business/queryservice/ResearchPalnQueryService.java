package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研计划（soebs_researchplan）查询
 */
public class ResearchPalnQueryService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_researchplan");

    public DynamicObject[] queryResearchPlanById(List<Long> ids) {
        return HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }
}
