/*
 * Stops one or more research plans from a dialog whose custom parameter "ids" holds their ids as a
 * JSON array string. beforeCheckAuthor runs the rights check as operation "stopresearch" on
 * soebs_researchplan for all those ids, and preAfterDoOperation sets the follow-up key to
 * "confirm". After "sihc_precheck", afterDoOperation works inside one transaction: it terminates
 * the tasks, researchers, to-be-pooled files and report approvals of each in-progress plan, then
 * marks draft and in-progress plans as stopped. Once the transaction has closed without error, it
 * abandons the workflows of the collected approval ids and closes the dialog.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.StringUtils;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.TobeIntoPoolFileDomainService;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description: 终止调研
 */
public class BakResearchStopResearchPlugin extends SoeAbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(kd.sihc.soebs.formplugin.web.bakcadre.researchplan.BakResearchStopResearchPlugin.class);

    private ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);

    private ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);

    private ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);

    private ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);

    private ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);

    private static final ReportApprQueryService reportApprQueryService = ServiceFactory.getService(ReportApprQueryService.class);

    private ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);

    private final TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService = ServiceFactory.getService(TobeIntoPoolFileQueryService.class);

    private final TobeIntoPoolFileDomainService tobeIntoPoolFileDomainService = ServiceFactory.getService(TobeIntoPoolFileDomainService.class);

    private static final String BTN_OK = "btnok";

    private static final String KEY_CONFIRM = "confirm";


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The click override only delegates, so any OK handling comes from the superclass.
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }


    /**
     * @Description 后缀 预处理，修改相应状态
     * @Param args 操作事件参数
     */

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 启用事务
        TXHandle tx = TX.required();
        // Approval ids are gathered inside the transaction but used only after it closes, so
        // workflows are abandoned only when no exception occurred.
        List<Long> batchIds = new ArrayList<>();
        try {
            //预处理
            if ("sihc_precheck".equals(operateKey)) {
                FormShowParameter parameter = this.getView().getFormShowParameter();
                Object ids = parameter.getCustomParam("ids");
                // For example, a parameter of "[11,12]" becomes the list [11L, 12L].
                List<Long> idList = JSONArray.parseArray(String.valueOf(ids), Long.class);
                DynamicObject[] plans = researchPlanDomainService.queryResearchPlanDetail(idList);
                // The stop reason is read once from the dialog and reused for both the researchers
                // and the plans.
                Object stopReason = this.getView().getModel().getValue("stopreason");
                for (DynamicObject plan : plans) {
                    //如果状态为进行中
                    long planId = plan.getLong("id");
                    // Only plans in status "1" cascade to their tasks, researchers, files and
                    // approvals; draft plans change only their own status below.
                    if (plan.get("filestatus").equals("1")) {
                        DynamicObject[] tasks = researchTaskQueryService.queryTaskByPlanId(planId);
                        // Tasks not yet in status "4" are set to "4" with a fixed termination
                        // reason, and then the whole array, changed or not, is saved.
                        Arrays.stream(tasks)
                            .filter(task -> !"4".equals(task.get("taskstatus")))
                            .forEach(task -> {
                                task.set("taskstatus", "4");
                                task.set("termreason", "调研方案已终止，无需调研");
                                });
                        researchTaskDomainService.updateTasks(Arrays.asList(tasks));

                        DynamicObject[] researchers = researcherQueryService.queryResearchersByPlanId(planId);
                        // Every researcher ends in survey status "F", but the stop reason fills
                        // termreason only where it is empty, so an existing reason is kept.
                        Arrays.stream(researchers)
                            .filter(res -> !"F".equals(res.get("surverystatus")))
                            .forEach(res -> res.set("surverystatus", "F"));
                        Arrays.stream(researchers)
                            .filter(res -> StringUtils.isEmpty(res.getString("termreason")))
                            .forEach(res -> res.set("termreason", stopReason));
                        researcherDomainService.updateResearchers(Arrays.asList(researchers));

                        DynamicObject[] files = tobeIntoPoolFileQueryService.queryTobePoolFilesByPlanId(planId);
                        // Only files in status "0" move to "3"; files in any other status keep
                        // theirs but are still passed to the update.
                        Arrays.stream(files)
                            .filter(file -> "0".equals(file.get("filestatus")))
                            .forEach(file -> file.set("filestatus", "3"));
                        tobeIntoPoolFileDomainService.updateFilesStatus(Arrays.asList(files));

                        final DynamicObject[] reportApprs = reportApprQueryService.getReportApprByPlanId(planId);
                        // Every approval id is collected whatever its billstatus, so that each
                        // one's workflow is abandoned after commit.
                        List<Long> id = Arrays.stream(reportApprs)
                                .map(rep -> rep.getLong("id"))
                                .collect(Collectors.toList());
                        batchIds.addAll(id);
                        Arrays.stream(reportApprs)
                                .filter(rep -> !"F".equals(rep.get("billstatus")))
                                .forEach(rep -> rep.set("billstatus", "F"));
                        reportApprDomainService.updateReportAppr(Arrays.asList(reportApprs));
                    }
                }
                // 调研方案状态 只有草稿和进行中  才能流转为终止
                Arrays.stream(plans)
                        .filter(plan -> "0".equals(plan.get("filestatus")) ||"1".equals(plan.get("filestatus")))
                        .forEach(plan -> {
                            // Only plans in status "0" or "1" get the reason, status "3", the
                            // current time and the current user; plans in other statuses are saved
                            // unchanged.
                            plan.set("termreason", stopReason.toString());
                            plan.set("filestatus", "3");
                            plan.set("operatetime", new Date());
                            plan.set("operator", RequestContext.get().getCurrUserId());
                        });
                researchPlanDomainService.updatePlans(Arrays.asList(plans));
            }
        } catch (Exception e) {
            LOG.error("BakResearchStopResearchPlugin.afterDoOperation", e);
            // Rolls back every update, shows the failure notice and returns early, so no workflow
            // is abandoned and the dialog stays open.
            tx.markRollback();
            this.getView().showErrorNotification(ResManager.loadKDString("终止调研失败。", "BakResearchStopResearchPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            return;
        } finally {
            tx.close();
        }
        // Each workflow is abandoned in its own try block, so one failure is logged and the rest
        // still run; the dialog closes afterwards either way.
        for(Long batchId : batchIds){
            try {
                WorkflowServiceHelper.abandonByBusienssKey(String.valueOf(batchId));

            } catch (Exception ex){
                LOG.error("DispActivityBillApplicationService.stop",ex);
            }
        }
        this.getView().close();
    }

    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        // Parses the same "ids" parameter as afterDoOperation, so the rights check covers exactly
        // the plans that will be stopped.
        if("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
            // 改变权限检查的操作key值为后缀对应的key值
            eventArgs.setOperationKey("stopresearch");
            eventArgs.setEntityNumber("soebs_researchplan");
            FormShowParameter parameter = this.getView().getFormShowParameter();
            Object ids = parameter.getCustomParam("ids");
            List<Long> idList = JSONArray.parseArray(String.valueOf(ids), Long.class);
            // 返回需要做权限检查的所有调研方案id
            eventArgs.setIds(idList.toArray());
        }
    }

    /**
     * @Description 后缀 预处理之后的操作code
     * @Param preAfterDoOperationEventArgs 前后缀事件参数
     */
    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // After the pre-check, the follow-up operation key becomes "confirm".
        preAfterDoOperationEventArgs.setOperationKey(KEY_CONFIRM);
    }
}
