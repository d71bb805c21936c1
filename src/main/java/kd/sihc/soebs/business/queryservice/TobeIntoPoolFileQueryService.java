/*
 * Queries pending pool persons by id or by research plan, either as an ordered list, as an array
 * or grouped by plan.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 待入池人员（soebs_intopoolperson）查询
 */
public class TobeIntoPoolFileQueryService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_intopoolperson");

    /** 按 id 查询全部属性，顺序同 id */
    public List<DynamicObject> queryAllPropertiesByIds(List<Long> ids) {
        // Records are indexed by id, keeping the first record when an id repeats.
        Map<Long, DynamicObject> map = Arrays.stream(queryByIds(ids))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v1, LinkedHashMap::new));
        // The result follows the requested id order, drops repeated ids and skips ids without a
        // record. For example, ids 7, 3, 7, 9 with no record for 9 give record 7, then record 3.
        return ids.stream().distinct().map(map::get).filter(dy -> dy != null).collect(Collectors.toList());
    }

    public DynamicObject[] queryByIds(List<Long> ids) {
        return HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }

    /** 各计划下的全部待入池人员，key 为计划 id */
    public Map<Long, List<DynamicObject>> queryTobePoolFilesByPlanIdList(List<Long> planIds) {
        DynamicObject[] files = HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("researchplan.id", "in", planIds)});
        // Records are grouped by plan id, so plans without persons are absent from the map.
        return Arrays.stream(files).collect(Collectors.groupingBy(dy -> dy.getLong("researchplan.id")));
    }

    /** 计划下的全部待入池人员 */
    public DynamicObject[] queryTobePoolFilesByPlanId(long planId) {
        // Returns the fully loaded persons of one plan.
        return HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("researchplan.id", "=", planId)});
    }
}
