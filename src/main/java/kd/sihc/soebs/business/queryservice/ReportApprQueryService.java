package kd.sihc.soebs.business.queryservice;

import kd.bos.orm.query.QFilter;
import java.util.stream.Collectors;
import java.util.List;
import java.util.Arrays;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研报告单（soebs_reportappr）查询
 */
public class ReportApprQueryService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_reportappr");

    /** 报告单，不存在时为 null */
    public DynamicObject getReportApprById(long id) {
        return HELPER.queryOne(id);
    }

    /** 方案下各任务的报告单 */
    public DynamicObject[] getReportApprByPlanId(long planId) {
        List<Long> taskIds = Arrays.stream(new HRBaseServiceHelper("soebs_researchtask").query("id",
                new QFilter[]{new QFilter("researchplan.id", "=", planId)})).map(task -> task.getLong("id")).collect(Collectors.toList());
        return HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("researchtask.id", "in", taskIds)});
    }

    /** 任务的报告单 */
    public DynamicObject[] getReportApprByTaskId(long taskId) {
        return HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("researchtask.id", "=", taskId)});
    }
}
