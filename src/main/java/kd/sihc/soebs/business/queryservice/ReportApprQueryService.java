package kd.sihc.soebs.business.queryservice;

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
}
