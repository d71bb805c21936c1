package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 终止调研
 */
public final class ResearcherStopService {

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");
    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");

    private ResearcherStopService() {
    }

    /**
     * 任务所属方案的任务全部终止后，方案也终止
     */
    public static void updatePlanWhenAllTaskStop(DynamicObject task) {
        long planId = task.getLong("researchplan.id");
        DynamicObject[] tasks = TASK_HELPER.query("id,taskstatus", new QFilter[]{new QFilter("researchplan.id", "=", planId)});
        boolean allStopped = Arrays.stream(tasks).allMatch(one -> "4".equals(one.getString("taskstatus")));
        DynamicObject plan = PLAN_HELPER.loadSingle(planId);
        if (allStopped && plan != null && !"3".equals(plan.getString("filestatus"))) {
            plan.set("filestatus", "3");
            plan.set("operatetime", new Date());
            plan.set("operator", RequestContext.get().getCurrUserId());
            PLAN_HELPER.saveOne(plan);
        }
    }
}
