/*
 * Queries researcher records by id, plan or task, and offers sorted and filtered views of a task's
 * researchers.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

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

    /** 任务下的调研人员（按创建时间），其附件所在的数据 */
    public DynamicObject[] queryResearchersByTask4Attachments(Long taskId) {
        DynamicObject[] researchers = queryAllResearchersByTask(taskId);
        // Sorts the array in place by createtime ascending, with records lacking a createtime at
        // the end.
        Arrays.sort(researchers, Comparator.comparing(dy -> dy.getDate("createtime"), Comparator.nullsLast(Comparator.<Date>naturalOrder())));
        return researchers;
    }

    /** 任务下已录入调研结论的调研人员 id；为空表示未录入 */
    public List<Long> queryNoResearchresult(Long taskId) {
        // Keeps researchers whose researchconclusion is set and not empty text, so an empty list
        // means nobody has recorded a conclusion.
        return Arrays.stream(queryAllResearchersByTask(taskId))
                .filter(dy -> dy.get("researchconclusion") != null && !"".equals(dy.getString("researchconclusion")))
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }
}
