package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import java.util.HashSet;

/**
 * 调研人员（soebs_researchernew）
 */
public class ResearcherDomainService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_researchernew");

    /** 调研中（未结束）的调研人员对应的人员 */
    public Set<Long> getAllInWayEmployees() {
        return Arrays.stream(HELPER.query("employee.id", new QFilter[]{new QFilter("surverystatus", "!=", "F")}))
                .map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
    }

    public void updateResearchers(List<DynamicObject> researchers) {
        HELPER.save(researchers.toArray(new DynamicObject[0]));
    }

    /**
     * 任务下已录入调研结论的调研人员
     */
    public DynamicObject[] queryHasResultResOfTaskId(Object taskId) {
        return HELPER.query("id,employee,researchconclusion", new QFilter[]{new QFilter("researchtask.id", "=", taskId),
                new QFilter("researchconclusion", "is not null", null), new QFilter("researchconclusion", "!=", "")});
    }

    /** 人员是否有未结束的调研（在途） */
    public Boolean validateInWay(long employeeId) {
        return getAllInWayEmployees().contains(employeeId);
    }
}
