/*
 * Controls an "urgent" action on each row of a research task list. packageData shows the row's
 * urgent button only while the row's taskstatus is "0", "1" or "2". beforeDoOperation reads the
 * task again from storage and cancels the action if its status is outside those values or if it
 * was last urged under five minutes ago. After a successful action, afterDoOperation loads the
 * task and its research plan and opens a modal form with both passed in serialized. Closing that
 * form triggers closedCallBack, which refreshes the list.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class BakResearchListUrgentPlugin extends HRDynamicListBasePlugin {

    /**
     * Static, so every instance of this plugin shares it; both the pre-check and the post-action
     * step query tasks through it.
     */
    private static ResearchTaskQueryService researchTaskQueryService = (ResearchTaskQueryService) ServiceFactory.getService(ResearchTaskQueryService.class);

    private ResearchPlanDomainService rcsResearchPlanDomainService = (ResearchPlanDomainService) ServiceFactory.getService(ResearchPlanDomainService.class);


    @Override

    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        DynamicObject currentRowData = evt.getRowData();
        String dispBillStatus = currentRowData.getString("taskstatus");
        // Only cells of the operation column carry a list of buttons as their format value, so the
        // cast below runs only for those cells.
        if (evt.getSource() instanceof ListOperationColumnDesc) {
            List<OperationColItem> btnList = (List<OperationColItem>) evt.getFormatValue();
            // For example, a row with taskstatus "3" keeps the urgent button hidden, while a row
            // with "0" shows it.
            btnList.stream().filter(e -> "urgent".equals(e.getOperationKey()))
                    .forEach(i -> i.setVisible("1".equals(dispBillStatus) || "0".equals(dispBillStatus)||"2".equals(dispBillStatus)));
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("urgent".equals(operateKey)) {
            Long focusRowPkId = (Long) this.getFocusRowPkId();
            // The status is checked again against the stored task rather than the list row, so a
            // task whose status changed after the list was drawn is still rejected.
            DynamicObject queryResearchTask = researchTaskQueryService.queryResearchTask(focusRowPkId);
            String status = queryResearchTask.getString("taskstatus");
            if (!"0".equals(status) && !"1".equals(status) &&!"2".equals(status)) {
                this.getView().showTipNotification(ResManager.loadKDString("仅支持对调研任务状态为“调研中”、“待呈报”、“呈报中”的数据进行操作。", "BakResearchListUrgentPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                Date urgentTime = queryResearchTask.getDate("urgenttime");
                if(null!=urgentTime){
                    long time = urgentTime.getTime();
                    Date now = new Date();
                    long nowTime = now.getTime();
                    // Elapsed time is truncated to whole minutes: an urge made 4 min 59 s ago
                    // gives 299999 / 60 / 1000 = 4 and is blocked, while one made exactly 5 min
                    // ago gives 5 and passes. An urgenttime later than now gives a negative value
                    // and is also blocked.
                    long min = (nowTime - time) / 60 / 1000;
                    if(min<5){
                        this.getView().showTipNotification(ResManager.loadKDString("操作太频繁，请五分钟后再试。", "BakResearchPlanListPlugin_5", "sihc-soebs-formplugin", new Object[0]));
                        args.setCancel(true);
                    }
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        OperationResult result = args.getOperationResult();
        // A cancelled or failed urgent action produces no form, and neither does any other
        // operation.
        if (result != null && result.isSuccess() && "urgent".equals(operateKey)) {
            long focusRowPkId = (long)this.getFocusRowPkId();
            List<Long> taskIds = new ArrayList<>(1);
            taskIds.add(focusRowPkId);

            // The single focus row id goes into a one-element list, so index 0 below is that task.
            DynamicObject[] queryResearchTask = researchTaskQueryService.queryResearchTasks(taskIds);
            String planId = queryResearchTask[0].getString("researchplan.id");
            // The plan id is read as a string and converted to Long before the plan details are
            // loaded.
            DynamicObject[] objects = rcsResearchPlanDomainService.queryResearchPlanDetail(Collections.singletonList(Long.valueOf(planId)));

            //打开催办表单
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soebs_researchplanurg");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // Both record arrays are passed as Base64 strings because custom parameters carry
            // plain values; the opened form has to deserialize them.
            formShowParameter.setCustomParam("researchplan",  SerializationUtils.serializeToBase64(objects));
            formShowParameter.setCustomParam("researchtask", SerializationUtils.serializeToBase64(queryResearchTask));
            // The action id "urgent" is the key that closedCallBack checks when this form is
            // closed.
            CloseCallBack closeCallBack = new CloseCallBack(this, "urgent");
            formShowParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("urgent".equals(closedCallBackEvent.getActionId())) {
            // A refresh re-runs packageData, so the status and button visibility of each row are
            // computed again.
            this.getView().invokeOperation("refresh");
        }

    }
}
