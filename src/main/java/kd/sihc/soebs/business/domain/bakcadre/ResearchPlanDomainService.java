package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研计划（soebs_researchplan）
 */
public class ResearchPlanDomainService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_researchplan");

    public DynamicObject[] queryResearchPlanDetail(List<Long> ids) {
        return HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }

    public void updatePlans(List<DynamicObject> plans) {
        HELPER.save(plans.toArray(new DynamicObject[0]));
    }
}
