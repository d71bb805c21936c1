package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研任务查询服务
 */
public class ResearchTaskQueryService {

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");

    private static final String TASK_FIELDS = "id,name,taskstatus,urgenttime,researchplan,adminorg,recipient,reportapprid";

    public DynamicObject[] queryTaskByPlanId(Long planId) {
        return TASK_HELPER.query(TASK_FIELDS, new QFilter[]{new QFilter("researchplan.id", "=", planId)});
    }

    public DynamicObject queryResearchTask(Long taskId) {
        return TASK_HELPER.queryOne(TASK_FIELDS, new QFilter("id", "=", taskId));
    }

    public DynamicObject[] queryResearchTasks(List<Long> taskIds) {
        return TASK_HELPER.query(TASK_FIELDS, new QFilter[]{new QFilter("id", "in", taskIds)});
    }

    /**
     * 催办用：任务状态、调研单位、接收人
     */
    public DynamicObject[] queryPropertiesTaskByPlanId(long planId) {
        return queryTaskByPlanId(planId);
    }
}
