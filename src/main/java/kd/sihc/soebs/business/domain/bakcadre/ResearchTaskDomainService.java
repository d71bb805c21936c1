/*
 * Creates and updates research tasks (soebs_researchtask). createTasks runs when a plan starts and
 * makes one task for each research unit row that has no task yet. Each task copies the plan's
 * name, organisation, end date and group, starts with status "0" and no report bill, and is saved
 * on its own. ResearcherDomainService then turns that unit's planned persons into researchers of
 * the new task. updateTasksStartDateByPlanId parses a date text and writes it to every task of one
 * plan.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 调研任务领域服务：任务 soebs_researchtask 的生成与更新
 */
public class ResearchTaskDomainService {

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");

    public void updateTasks(List<DynamicObject> tasks) {
        TASK_HELPER.save(tasks.toArray(new DynamicObject[0]));
    }

    public DynamicObject queryOne(long taskId) {
        return TASK_HELPER.queryOne(taskId);
    }

    /**
     * 方案下所有任务的启动日期
     */
    public void updateTasksStartDateByPlanId(long planId, String startDate) {
        // A null text sets every task's start date to null. An unparsable text throws
        // IllegalArgumentException before any task is read.
        Date date = parseDate(startDate);
        DynamicObject[] tasks = TASK_HELPER.query("id,restartdate", new QFilter[]{new QFilter("researchplan.id", "=", planId)});
        for (DynamicObject task : tasks) {
            task.set("restartdate", date);
        }
        TASK_HELPER.save(tasks);
    }

    /**
     * 启动方案时每个调研单位生成一条调研中的任务及其计划调研人员，已有任务的单位不再生成
     */
    public void createTasks(DynamicObject plan) {
        // Existing tasks are read once, before the loop. Tasks created below are not added to this
        // array, so two unit rows with the same organisation would each get a task.
        DynamicObject[] existing = TASK_HELPER.query("id,adminorg", new QFilter[]{new QFilter("researchplan.id", "=", plan.getLong("id"))});
        for (DynamicObject entry : plan.getDynamicObjectCollection("replanentry")) {
            DynamicObject org = entry.getDynamicObject("adminorg");
            boolean hasTask = false;
            for (DynamicObject task : existing) {
                hasTask |= task.getLong("adminorg.id") == org.getLong("id");
            }
            if (hasTask) {
                continue;
            }
            DynamicObject task = TASK_HELPER.generateEmptyDynamicObject();
            task.set("name", plan.get("name"));
            // The task references a new object of the plan's type that carries only the plan's id
            // and name, not the loaded plan itself.
            DynamicObject planRef = new DynamicObject(plan.getDynamicObjectType());
            planRef.set("id", plan.getLong("id"));
            planRef.set("name", plan.get("name"));
            task.set("researchplan", planRef);
            task.set("org", plan.get("org"));
            task.set("adminorg", org);
            // reportapprid 0 is what ReportApprDomainService.showReportApp reads as "no bill yet",
            // so it opens a new bill.
            task.set("taskstatus", "0");
            task.set("reenddate", plan.get("reenddate"));
            task.set("groupleader", plan.get("groupleader"));
            task.set("groupmember", plan.get("groupmember"));
            task.set("reportapprid", 0L);
            task.set("researchformatid", researchFormats(plan));
            TASK_HELPER.saveOne(task);
            // Researchers are created after saveOne, so the task they reference has already been
            // stored.
            ServiceFactory.getService(ResearcherDomainService.class).createPlanResearchers(task, entry.getDynamicObjectCollection("replanentity"));
        }
    }

    /** 方案勾选的调研形式：调研会议 0、调研谈话 1、个人档案审核 2，以逗号分隔 */
    private static String researchFormats(DynamicObject plan) {
        List<String> formats = new ArrayList<>(3);
        String[] fields = {"researchmeet", "researchtalk", "personfilereview"};
        // The index of each checked flag becomes its code. Meeting and file review checked gives
        // "0,2"; nothing checked gives an empty string.
        for (int i = 0; i < fields.length; i++) {
            if (plan.getBoolean(fields[i])) {
                formats.add(String.valueOf(i));
            }
        }
        return String.join(",", formats);
    }

    /** The start date as the plan hands it on: its text starts with yyyy-MM-dd. */
    private static Date parseDate(String text) {
        try {
            // parse reads only from the start of the text, so anything after the yyyy-MM-dd part,
            // such as a time, is ignored.
            return text == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
