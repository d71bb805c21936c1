package kd.sihc.soebs.business.domain.bakcadre;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研人员领域服务（soebs_researchernew）
 */
public class ResearcherDomainService {

    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    /**
     * 当前待调研（surverystatus A）的人员
     */
    public Set<Long> getAllInWayEmployees() {
        Set<Long> employees = new HashSet<>();
        for (DynamicObject researcher : RESEARCHER_HELPER.query("employee", new QFilter[]{new QFilter("surverystatus", "=", "A")})) {
            employees.add(researcher.getLong("employee.id"));
        }
        return employees;
    }

    /**
     * 任务下已录入调研结论的调研人员
     */
    public DynamicObject[] queryHasResultResOfTaskId(Object taskId) {
        return RESEARCHER_HELPER.query("id,employee,researchresult", new QFilter[]{new QFilter("researchtask.id", "=", taskId),
                new QFilter("researchresult", "is not null", null), new QFilter("researchresult", "!=", "")});
    }
}
