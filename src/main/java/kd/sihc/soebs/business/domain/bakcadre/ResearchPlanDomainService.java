/*
 * Reads and saves research plans (soebs_researchplan). The array overload of updatePlans also
 * starts plans. Each plan whose filestatus is "0" is set to "1" and gets its tasks through
 * ResearchTaskDomainService.createTasks, then all given plans are saved in one call.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 调研方案领域服务：方案 soebs_researchplan 的查询与更新
 */
public class ResearchPlanDomainService {

    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");

    /**
     * 方案详情：含调研单位分录 replanentry（adminorg）、落款单位、名称、起止日期、状态
     */
    public DynamicObject[] queryResearchPlanDetail(List<Long> planIds) {
        // Loads only the header fields listed here plus the adminorg column of each research unit
        // row.
        return PLAN_HELPER.query("id,number,name,filestatus,beloworg,restartdate,reenddate,urgenttime,replanentry.adminorg",
                new QFilter[]{new QFilter("id", "in", planIds)});
    }

    public DynamicObject queryResearchPlan(Long planId) {
        return PLAN_HELPER.loadSingle(planId);
    }

    /**
     * 保存方案（终止调研）
     */
    public void updatePlans(List<DynamicObject> plans) {
        PLAN_HELPER.save(plans.toArray(new DynamicObject[0]));
    }

    /**
     * 启动调研后保存方案：待启动的方案转为调研中，并为每个调研单位生成调研任务
     */
    public void updatePlans(DynamicObject[] plans) {
        ResearchTaskDomainService taskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);
        for (DynamicObject plan : plans) {
            // Plans whose status is anything but "0" are saved unchanged and get no new tasks.
            // Tasks and their researchers are saved inside createTasks, before this plan save
            // runs.
            if ("0".equals(plan.getString("filestatus"))) {
                plan.set("filestatus", "1");
                taskDomainService.createTasks(plan);
            }
        }
        PLAN_HELPER.save(plans);
    }
}
