package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备呈报单（soebs_reportappr）
 */
public class ReportApprDomainService {

    private static final HRBaseServiceHelper TASK = new HRBaseServiceHelper("soebs_researchtask");

    private static final HRBaseServiceHelper REPORT_APPR = new HRBaseServiceHelper("soebs_reportappr");

    /** 打开任务的呈报单：已有则编辑，否则新建并带上任务 */
    public void showReportApp(IFormView view, Object taskPk) {
        DynamicObject task = TASK.queryOne(taskPk);
        long reportApprId = task == null ? 0L : task.getLong("reportapprid");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soebs_reportappr");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (reportApprId != 0L && REPORT_APPR.queryOne(reportApprId) != null) {
            parameter.setPkId(reportApprId);
            parameter.setStatus(OperationStatus.EDIT);
        } else {
            parameter.setStatus(OperationStatus.ADDNEW);
            parameter.setCustomParam("researchtask", taskPk);
        }
        view.showForm(parameter);
    }

    public void updateReportAppr(List<DynamicObject> reportApprs) {
        REPORT_APPR.save(reportApprs.toArray(new DynamicObject[0]));
    }
}
