package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研任务（soebs_researchtask）查询
 */
public class ResearchTaskQueryService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_researchtask");

    public DynamicObject[] queryResearchTasks(List<?> ids) {
        return HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }

    public DynamicObject queryResearchTask(Long id) {
        return HELPER.queryOne(id);
    }

    /** 各计划下的全部任务，key 为计划 id */
    public Map<Long, List<DynamicObject>> queryTasksByPlanIdList(List<Long> planIds) {
        DynamicObject[] tasks = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("researchplan.id", "in", planIds)});
        return Arrays.stream(tasks).collect(Collectors.groupingBy(dy -> dy.getLong("researchplan.id")));
    }
}
