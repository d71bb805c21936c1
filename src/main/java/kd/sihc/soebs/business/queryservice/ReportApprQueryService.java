/*
 * Queries report approval records by id, research plan or research task.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备呈报单查询服务
 */
public class ReportApprQueryService {

    private static final HRBaseServiceHelper REPORT_APPR_HELPER = new HRBaseServiceHelper("soebs_reportappr");

    public DynamicObject getReportApprById(Long id) {
        return REPORT_APPR_HELPER.queryOne(id);
    }

    public DynamicObject[] getReportApprByPlanId(long planId) {
        // The plan and task lookups compare the reference field with the given id and can return
        // several records.
        return REPORT_APPR_HELPER.query("", new QFilter[]{new QFilter("researchplan", "=", planId)});
    }

    public DynamicObject[] getReportApprByTaskId(long taskId) {
        return REPORT_APPR_HELPER.query("", new QFilter[]{new QFilter("researchtask", "=", taskId)});
    }
}
