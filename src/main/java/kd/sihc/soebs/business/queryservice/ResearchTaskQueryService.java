/*
 * Queries research tasks by plan or by id with a fixed field set, and groups fully loaded tasks by
 * plan.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 调研任务查询服务
 */
public class ResearchTaskQueryService {

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");

    /**
     * Fields loaded by the plan and id queries; other fields are not present on those results.
     */
    private static final String TASK_FIELDS = "id,name,taskstatus,urgenttime,researchplan,adminorg,recipient,reportapprid";

    public DynamicObject[] queryTaskByPlanId(Long planId) {
        return TASK_HELPER.query(TASK_FIELDS, new QFilter[]{new QFilter("researchplan.id", "=", planId)});
    }

    public DynamicObject queryResearchTask(Long taskId) {
        // Returns the single task with this id, loaded with the fixed fields.
        return TASK_HELPER.queryOne(TASK_FIELDS, new QFilter("id", "=", taskId));
    }

    public DynamicObject[] queryResearchTasks(List<?> taskIds) {
        return TASK_HELPER.query(TASK_FIELDS, new QFilter[]{new QFilter("id", "in", taskIds)});
    }

    /**
     * 催办用：任务状态、调研单位、接收人
     */
    public DynamicObject[] queryPropertiesTaskByPlanId(long planId) {
        // Runs the same query, with the same fields, as queryTaskByPlanId.
        return queryTaskByPlanId(planId);
    }

    /** 各计划下的全部任务，key 为计划 id */
    public Map<Long, List<DynamicObject>> queryTasksByPlanIdList(List<Long> planIds) {
        DynamicObject[] tasks = TASK_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("researchplan.id", "in", planIds)});
        // Tasks are grouped by their plan id, so plans without tasks are absent from the map
        // rather than mapped to an empty list.
        return Arrays.stream(tasks).collect(Collectors.groupingBy(dy -> dy.getLong("researchplan.id")));
    }
}
