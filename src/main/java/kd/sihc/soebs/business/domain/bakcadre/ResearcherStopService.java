/*
 * Closes a research plan once all of its tasks are stopped. Given one task, it reads every task of
 * the same plan and checks whether each has status "4". If so, it loads the plan and saves it with
 * filestatus "3". Only static members are used, and the private constructor blocks instances.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 终止调研
 */
public final class ResearcherStopService {

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");

    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");

    /** 任务状态：已终止 */
    private static final String TASK_STOPPED = "4";

    /** 方案状态：已终止 */
    private static final String PLAN_STOPPED = "3";

    private ResearcherStopService() {
    }

    /**
     * 任务所属方案的任务全部终止时，方案也终止
     */
    public static void updatePlanWhenAllTaskStop(DynamicObject task) {
        long planId = task.getLong("researchplan.id");
        DynamicObject[] tasks = TASK_HELPER.query("id,taskstatus", new QFilter[]{new QFilter("researchplan", "=", planId)});
        // allMatch is true on an empty array, so a plan whose task query finds no rows is also
        // stopped.
        if (Arrays.stream(tasks).allMatch(t -> TASK_STOPPED.equals(t.getString("taskstatus")))) {
            DynamicObject plan = PLAN_HELPER.queryOne(planId);
            if (plan != null) {
                plan.set("filestatus", PLAN_STOPPED);
                PLAN_HELPER.saveOne(plan);
            }
        }
    }
}
