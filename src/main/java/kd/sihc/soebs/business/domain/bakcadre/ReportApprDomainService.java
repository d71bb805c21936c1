/*
 * Backs the report bill soebs_reportappr and its researcher entry rserentity. It locks or hides
 * fields when the bill comes from a research task and fills each row's attachment label. It guards
 * a change of reportorg with a confirm dialog, using the page cache and callback id
 * CHANGE_REPORT_ORG_CALL_BACK, which the plugin must pass to callBackClearResrEntity. It opens the
 * researcher page soebs_researcherne_report for adding or recommending, with close callback
 * CLOSE_VIEW; that page writes its result back into this bill's entry through
 * ResearcherDomainService.checkResource. It also opens a task's report bill, reusing an existing
 * one when it still exists.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

/**
 * 后备呈报单（soebs_reportappr）领域服务
 */
public class ReportApprDomainService {

    private static final HRBaseServiceHelper REPORT_APPR_HELPER = new HRBaseServiceHelper("soebs_reportappr");

    /** 更换呈报单位前的呈报单位 id */
    private static final String OLD_REPORT_ORG = "oldreportorg";

    /**
     * 场景：由调研任务发起的呈报单及其人员，呈报单位、人员由任务确定，不可修改
     */
    public void initSceneInfo(IFormView view) {
        // A nonzero research task id means the bill was started from a task.
        boolean taskScene = view.getModel().getDataEntity().getLong("researchtask.id") != 0;
        // The same method serves two forms. On the bill itself reportorg is locked; on any other
        // entity the employee field is locked instead.
        String fixedField = "soebs_reportappr".equals(view.getEntityId()) ? "reportorg" : "employee";
        view.setEnable(!taskScene, fixedField);
    }

    /**
     * 人员分录每行的附件数
     */
    public void initAttachmentTotal(IFormView view) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity("rserentity");
        List<String> researcherIds = new ArrayList<>(rows.size());
        // Ids are collected as strings in row order; a row without a researcher contributes its
        // string form as read from the entity.
        rows.forEach(row -> researcherIds.add(row.getString("researcher.id")));
        Map<Long, Long> numbers = ServiceFactory.getService(AttachmentService.class).getAttNumberMap(researcherIds, "3");
        for (int i = 0; i < rows.size(); i++) {
            // Researchers absent from the count map default to 0, so such a row shows the label
            // with 0 filled into %s.
            long number = numbers.getOrDefault(rows.get(i).getLong("researcher.id"), 0L);
            view.getModel().setValue("attachment", ResManager.loadKDString("附件%s", "ResearcherListPlugin_0",
                    "sihc-soebs-formplugin", number), i);
        }
    }

    /**
     * 调研方案、调研任务字段只在由调研任务发起时显示
     */
    public void setFieldVisible(long researchTaskId, IFormView view) {
        // 0 means no task, which hides both fields.
        view.setVisible(researchTaskId != 0, "researchplan", "researchtask");
    }

    /**
     * 已有人员时更换呈报单位需确认（人员将被清空）
     */
    public void changedReportOrg(IFormView view, PropertyChangedArgs args) {
        // Without researcher rows nothing would be lost, so the new reportorg is kept without
        // asking.
        if (view.getModel().getEntryRowCount("rserentity") == 0) {
            return;
        }
        DynamicObject oldOrg = (DynamicObject) args.getChangeSet()[0].getOldValue();
        // The old organisation is cached as its primary key text, or null when the field was empty
        // before.
        view.getPageCache().put(OLD_REPORT_ORG, oldOrg == null ? null : String.valueOf(oldOrg.getPkValue()));
        view.showConfirm(ResManager.loadKDString("更换呈报单位将清空已添加的调研人员，是否继续？", "ReportApprDomainService_0",
                "sihc-soebs-business"), MessageBoxOptions.YesNo, new ConfirmCallBackListener("CHANGE_REPORT_ORG_CALL_BACK"));
    }

    /**
     * 确认更换呈报单位：未关联呈报单的人员删除，人员分录清空；取消：恢复原呈报单位
     */
    public void callBackClearResrEntity(IFormView view, MessageBoxClosedEvent event) {
        String oldOrg = view.getPageCache().get(OLD_REPORT_ORG);
        // The cached value is removed before branching, so it cannot carry over into a later
        // change.
        view.getPageCache().remove(OLD_REPORT_ORG);
        if (MessageBoxResult.Yes.equals(event.getResult())) {
            List<Long> tempIds = new ArrayList<>();
            for (DynamicObject row : view.getModel().getEntryEntity("rserentity")) {
                // Only researchers not yet tied to a report bill (reportapprid 0) and actually
                // saved (nonzero id) count as temporary. These are deleted from storage; linked
                // researchers only disappear from the entry.
                if (row.getLong("researcher.reportapprid") == 0 && row.getLong("researcher.id") != 0) {
                    tempIds.add(row.getLong("researcher.id"));
                }
            }
            if (!tempIds.isEmpty()) {
                ServiceFactory.getService(ResearcherDomainService.class).deleteTempResearchers(tempIds);
            }
            view.getModel().deleteEntryData("rserentity");
        } else {
            // On cancel the old organisation is reloaded from haos_adminorghr by the cached id. A
            // null id restores an empty field.
            DynamicObject org = oldOrg == null ? null : new HRBaseServiceHelper("haos_adminorghr").queryOne(Long.valueOf(oldOrg));
            // The value is written straight to the data entity instead of through setValue, so
            // updateView is needed to show the restored organisation.
            view.getModel().getDataEntity().set("reportorg", org);
            view.updateView("reportorg");
        }
    }

    /**
     * 推荐前须选中一行人员
     */
    public void checkRecommendData(IFormView view, BeforeDoOperationEventArgs args) {
        EntryGrid grid = view.getControl("rserentity");
        int[] rows = grid.getSelectRows();
        // Only the first selected row is checked. A selected row whose researcher id is 0 counts
        // the same as no selection.
        if (rows.length == 0 || view.getModel().getEntryEntity("rserentity").get(rows[0]).getLong("researcher.id") == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要推荐的调研人员。", "ReportApprDomainService_1",
                    "sihc-soebs-business"));
            // Cancelling stops the recommend operation, so showRecommendInfo never runs without a
            // valid selection.
            args.setCancel(true);
        }
    }

    /**
     * 新增人员：打开调研人员新增页，保存后回填到本呈报单
     */
    public void showResearcher(AfterDoOperationEventArgs args, IFormView view, IFormPlugin plugin) {
        BillShowParameter parameter = researcherParameter(view, plugin, ResourceType.REPORT_APPR_ADD);
        parameter.setStatus(OperationStatus.ADDNEW);
        view.showForm(parameter);
    }

    /**
     * 推荐：打开选中人员的编辑页录入推荐信息，保存后回填推荐信息录入情况
     */
    public void showRecommendInfo(AfterDoOperationEventArgs args, IFormView view, IFormPlugin plugin) {
        // A missing or failed operation result leaves the page unchanged.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        // Takes the first selected row, the same row checkRecommendData validated.
        int row = ((EntryGrid) view.getControl("rserentity")).getSelectRows()[0];
        BillShowParameter parameter = researcherParameter(view, plugin, ResourceType.RECOMMENDATION);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setPkId(view.getModel().getEntryEntity("rserentity").get(row).getLong("researcher.id"));
        // selectRow tells checkResource which entry row to update when the researcher page saves.
        parameter.setCustomParam("selectRow", row);
        view.showForm(parameter);
    }

    private BillShowParameter researcherParameter(IFormView view, IFormPlugin plugin, ResourceType resourceType) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soebs_researcherne_report");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // resourceType tells checkResource whether to append a row or update the selected one.
        parameter.setCustomParam("resourceType", resourceType.key);
        DynamicObject reportOrg = view.getModel().getDataEntity().getDynamicObject("reportorg");
        if (reportOrg != null) {
            // The organisation id lets employeeF7 on the researcher page limit candidates to this
            // organisation's scope.
            parameter.setCustomParam("reportorg", reportOrg.getLong("id"));
        }
        // CLOSE_VIEW is delivered to the given plugin when the researcher page closes.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "CLOSE_VIEW"));
        return parameter;
    }

    public DynamicObject queryResearcherAppr(long id) {
        return REPORT_APPR_HELPER.queryOne(id);
    }

    public void updateReportAppr(List<DynamicObject> reportApprs) {
        // All bills are saved together in one call.
        REPORT_APPR_HELPER.save(reportApprs.toArray(new DynamicObject[0]));
    }

    /** 打开任务的呈报单：已有则编辑，否则新建并带上任务 */
    public void showReportApp(IFormView view, Object taskPk) {
        DynamicObject task = new HRBaseServiceHelper("soebs_researchtask").queryOne(taskPk);
        // A missing task and a task without a bill both give 0, which leads to the add-new branch.
        long reportApprId = task == null ? 0L : task.getLong("reportapprid");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("soebs_reportappr");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The stored id is only trusted if the bill still loads. Otherwise a new bill is opened,
        // so a task pointing at a deleted bill still gets one.
        if (reportApprId != 0L && REPORT_APPR_HELPER.queryOne(reportApprId) != null) {
            parameter.setPkId(reportApprId);
            parameter.setStatus(OperationStatus.EDIT);
        } else {
            parameter.setStatus(OperationStatus.ADDNEW);
            // The new bill receives the task primary key as a custom parameter.
            parameter.setCustomParam("researchtask", taskPk);
        }
        view.showForm(parameter);
    }
}
