/*
 * Terminates the research tasks whose ids a caller passes to this dialog, using the stop reason
 * typed into it. beforeCheckAuthor points the permission check for "sihc_precheck" at the
 * "termtask" operation of soebs_researchtask over those ids, and preAfterDoOperation sets the
 * operation key to "confirm". afterDoOperation then runs all updates in one transaction: it
 * terminates tasks that are still open, updates their researchers and report bills, and hands each
 * terminated task to ResearcherStopService. After that it refreshes the result page that opened
 * the dialog, if one is named, and closes the dialog.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherStopService;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class BakResearchStopTaskPlugin extends SoeAbstractFormPlugin{

    /**
     * Each service is fetched from ServiceFactory when the plugin instance is created;
     * reportApprQueryService is static, so all instances of this plugin share it.
     */
    private ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);
    private ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);
    private ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);
    private ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
    private final static ReportApprQueryService reportApprQueryService = ServiceFactory.getService(ReportApprQueryService.class);

    private ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);

    /**
     * Key of the OK button; registerListener subscribes to its clicks, and click only passes them
     * on to the base class.
     */
    private static final String BTN_OK = "btnok";

    /**
     * Operation key set in preAfterDoOperation.
     */
    private static final String KEY_CONFIRM = "confirm";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // TX.required() joins the current transaction or opens one, so the task, researcher and
        // bill saves below commit or roll back together; the finally block always closes the
        // handle.
        TXHandle tx = TX.required();
        try {
            // Other operation keys skip the updates but still run the refresh and close steps
            // after the try block.
            if ("sihc_precheck".equals(((FormOperate)args.getSource()).getOperateKey())) {
                FormShowParameter parameter = this.getView().getFormShowParameter();
                Object ids = parameter.getCustomParam("ids");
                // "ids" holds JSON array text such as "[101,102]", which is parsed into a list of
                // Long ids.
                List<Long> idList = JSONArray.parseArray(String.valueOf(ids), Long.class);
                // The stop reason is stored as text on each task but as the raw model value on
                // each researcher.
                Object stopReason = this.getView().getModel().getValue("stopreason");

                DynamicObject[] tasks =  researchTaskQueryService.queryResearchTasks(idList);
                List<DynamicObject> endTasks = new ArrayList<>();

                // Only status "0" or "1" tasks are terminated. Example: for statuses "0", "3",
                // "1", the first and third get status "4", the stop reason and the current time,
                // and endTasks holds those two.
                Arrays.stream(tasks)
                        .filter(task -> "0".equals(task.get("taskstatus")) || "1".equals(task.get("taskstatus")))
                        .forEach(task ->{
                    task.set("termreason", stopReason.toString());
                   // 4 终止
                    task.set("taskstatus", "4");
                    task.set("operatetime", new Date());
                    endTasks.add(task);
                        });

                // The whole loaded array goes to updateTasks, including tasks the filter left
                // unchanged.
                researchTaskDomainService.updateTasks(Arrays.asList(tasks));

                // Researchers and report bills are handled only for the tasks whose status
                // changed above.
                for (DynamicObject task : endTasks) {
                    // Every researcher of a terminated task gets survey status "F", whatever its
                    // current status is.
                    DynamicObject[] researchers = researcherQueryService.queryAllResearchersByTask(task.getLong("id"));
                    Arrays.stream(researchers).forEach(res -> {
                        res.set("surverystatus", "F");
                        res.set("termreason", stopReason);
                    });
                    researcherDomainService.updateResearchers(Arrays.asList(researchers));

                    // 该任务的报告单据状态为A或G时，置为F
                    DynamicObject[] reportApprs = reportApprQueryService.getReportApprByTaskId(task.getLong("id"));
                    // Bills in status A or G move to F; the whole array is saved, including bills
                    // in other statuses that were left as they were.
                    Arrays.stream(reportApprs).filter(rep -> ("A".equals(rep.get("billstatus")) || "G".equals(rep.get("billstatus"))))
                            .forEach(rep -> rep.set("billstatus", "F"));
                    reportApprDomainService.updateReportAppr(Arrays.asList(reportApprs));

                    // By this point the task's new status and its researchers and bills have all
                    // been written in this transaction.
                    ResearcherStopService.updatePlanWhenAllTaskStop(task);
                }

            }
        } catch (Exception e) {
            // Any exception rolls back every save above, shows the failure message and returns, so
            // the dialog stays open and nothing is refreshed.
            tx.markRollback();
            this.getView().showErrorNotification(ResManager.loadKDString("终止任务失败。", "BakResearchStopTaskPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            return;
        } finally {
            tx.close();
        }
        // "entryResearchResult" holds the id of the result view that opened this dialog; the
        // refresh runs only if that id is set and the view can still be found.
        String param = (String) getView().getFormShowParameter().getCustomParam("entryResearchResult");
        if (HRStringUtils.isNotEmpty(param) && !Objects.isNull(getView().getViewNoPlugin(param))) {

            IFormView viewNoPlugin = getView().getView(param);
            // The result view's parent is refreshed and shows the success message before the
            // result view closes. The parameter is then cleared so a later run does not repeat
            // this step.
            viewNoPlugin.getParentView().invokeOperation("refresh");
            viewNoPlugin.getParentView().showSuccessNotification(ResManager.loadKDString("终止任务成功。", "EntryResearchResultPlugin_9", "sihc-soebs-formplugin", new Object[0]));
            viewNoPlugin.sendFormAction(viewNoPlugin.getParentView());
            viewNoPlugin.close();
            getView().getFormShowParameter().setCustomParam("entryResearchResult", "");
        }
        this.getView().close();
    }

    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        // For "sihc_precheck", the permission check uses the termtask operation on research tasks
        // instead of this dialog's own operation.
        if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
            eventArgs.setOperationKey("termtask");
            eventArgs.setEntityNumber("soebs_researchtask");
            FormShowParameter parameter = this.getView().getFormShowParameter();
            Object ids = parameter.getCustomParam("ids");
            // If no ids were passed, the check runs without a target id list.
            if(Objects.isNull(ids)){
                return;
            }
            List<Long> idList = JSONArray.parseArray(String.valueOf(ids), Long.class);
            eventArgs.setIds(idList.toArray());
        }
    }

    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        preAfterDoOperationEventArgs.setOperationKey(KEY_CONFIRM);
    }
}
