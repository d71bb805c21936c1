/*
 * Drives a form that starts a research plan and notifies its recipients. The plan arrives
 * Base64-serialized under the custom parameter "startplan", and each handler decodes it again and
 * uses only the first element. On creation, one entry row is added per administrative org of the
 * plan and a default message is composed, and the recipient picker of a row is scoped by that
 * row's org data rule. The "sihc_precheck" operation checks recipient counts and the plan end date
 * and is authorized as "startresearch" on the plan. After a successful start, the plan and its
 * tasks get a start date and one message per entry row is sent.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.msg.SendMessageService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.application.service.bakcadre.ResearchApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;

/**
 * 启动调研
 */
public class BakResearchPlanStartPlugin extends SoeAbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Services are looked up once when the plugin is constructed and then shared by every handler.
     */
    private SendMessageService sendMessageService = ServiceFactory.getService(SendMessageService.class);
    private final ResearchApplicationService researchApplicationService = ServiceFactory.getService(ResearchApplicationService.class);
    private final ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);
    private final ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);

    private static final String BTN_OK = "btnok";
    private static final String KEY_STARTANDSEND = "startandsend";
    private static final String OP_SIHC_PRECHECK = "sihc_precheck";
    /**
     * Instance field, not static, so each plugin instance has its own formatter; the day-level
     * pattern gives strings that sort in date order, which the end-date check in beforeDoOperation
     * relies on.
     */
    private final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);

        BasedataEdit user = getView().getControl("user");
        // This plugin takes the picker event of the recipient field so beforeF7Select can limit
        // which users are offered.
        user.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        if ("user".equals(propertyName)) {
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            // With no selected row, the picker opens with no extra filter; with several selected
            // rows, only the first one's org is used.
            if (selectRows.length > 0) {
                // 获取条目下的行政组织
                DynamicObjectCollection orgEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                DynamicObject orgDyn = orgEntity.get(selectRows[0]).getDynamicObject("org");

                BakEmployeeApplicationService service = ServiceFactory.getService(BakEmployeeApplicationService.class);
                // 根据业务组织过滤数据范围
                QFilter qFilter = service.matchDataRuleForIncludesub((Long)orgDyn.getPkValue());
                if (qFilter != null) {
                    beforeF7SelectEvent.getCustomQFilters().add(qFilter);
                } else {
                    // 获取不到权限时，给接收人动态组织一个过滤条件，过滤掉所有数据
                    QFilter qIDFilter = new QFilter("id", "=", null);
                    beforeF7SelectEvent.getCustomQFilters().add(qIDFilter);
                }
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = getView().getFormShowParameter();
        String paramValue = (String) parameter.getCustomParam("startplan");
        // Decodes the plan array sent by the opening form; the same decode is repeated in each
        // handler rather than being kept in a field.
        DynamicObject[] plans = (DynamicObject[]) SerializationUtils.deSerializeFromBase64(paramValue);
        if (!HRObjectUtils.isEmpty(plans)){
            DynamicObject plan = plans[0];
            // The plan's id is stored as this form's research task reference.
            this.getModel().setValue("researchtask",plan.getLong("id"));

            // 查出计划下所有行政组织填充表体
            DynamicObjectCollection replanentry = plan.getDynamicObjectCollection("replanentry");
            // One grid row per org entry of the plan, in the plan's order, so every org starts
            // with an empty recipient list.
            for (DynamicObject entry : replanentry) {
                int newEntryRow = this.getModel().createNewEntryRow("entryentity");
                this.getModel().setValue("org",entry.getDynamicObject("adminorg"),newEntryRow);
            }
            // 默认预览消息内容
            Date date = plan.getDate("reenddate");
            String format;
            if(date !=null){
                format = SIMPLE_DATE_FORMAT.format(date) ;
            } else {
                // A plan without an end date shows "-" in the preview text.
                format = "-";
            }
            DynamicObject beloworg = (DynamicObject) plan.get("beloworg");
            // The default message is composed only when the plan has a "beloworg"; the template is
            // filled with the plan name, the formatted end date and that org's name.
            if(!HRObjectUtils.isEmpty(beloworg)){
                String message = String.format(ResManager.loadKDString("您好，%s已启动，请在%s前完成调研。%s","BakResearchPlanStartPlugin_0", "sihc-soebs-formplugin"),plan.getString("name"),format,beloworg.get("name"));
                this.getModel().setValue("message",message);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate)args.getSource();
        // The form's app id is passed to every operation as the variable "appid", before the
        // precheck-only checks below.
        op.getOption().setVariableValue("appid",getView().getFormShowParameter().getAppId());

        AbstractOperate operate = (AbstractOperate) args.getSource();
        if (OP_SIHC_PRECHECK.equals(operate.getOperateKey())) {
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");

            // True when any entry row names more than 10 distinct persons; users that resolve to
            // the same person count once, so a row with 11 users for 10 people passes.
            boolean user = dynamicObjectCollection.stream().anyMatch(dynamicObject -> {
                // 用set去除重复人员
                Set<Long> personId = dynamicObject.getDynamicObjectCollection("user").stream()
                        .map(dynObj -> dynObj.getDynamicObject("fbasedataid").getLong("person.id"))
                        .collect(Collectors.toSet());

                return personId.size() > 10;
            });

            if (user) {
                this.getView().showTipNotification(ResManager.loadKDString(
                        "每个行政组织通知接收人员上限为10人，请调整。",
                        "RecipientQuantityValidator_0", "sihc-soebs-formplugin"));
                // Cancelling does not return early, so the end-date check below still runs and may
                // add its own notification.
                args.setCancel(true);
            }

            FormShowParameter parameter = getView().getFormShowParameter();
            String paramValue = (String) parameter.getCustomParam("startplan");
            DynamicObject[] plans = (DynamicObject[]) SerializationUtils.deSerializeFromBase64(paramValue);
            if (!HRObjectUtils.isEmpty(plans)) {
                DynamicObject plan = plans[0];
                Date endDateValue = plan.getDate("reenddate");
                String endDate = endDateValue == null ? null : SIMPLE_DATE_FORMAT.format(endDateValue);//计划结束日期
                String startDate =new  SimpleDateFormat("yyyy-MM-dd").format(new Date());//启动日期
                // Both dates use the same pattern, so string comparison follows date order: a
                // start one day after the end gives a positive result and cancels, a same-day
                // start gives 0 and passes, and a plan with no end date is forced to 0 and passes.
                int i = endDate == null ? 0 : startDate.compareTo(endDate);
                if (i > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "计划结束日期应晚于启动日期，请调整。",
                            "BakResearchPlanStartPlugin_1", "sihc-soebs-formplugin"));
                    args.setCancel(true);
                }
            }

        }
    }

    /**
     * 发送消息
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Sends only when the operation succeeded and its key is "startandsend".
        if (operationResult != null && operationResult.isSuccess() && HRStringUtils.equals(KEY_STARTANDSEND, operateKey)) {
            // 调用service发送信息
            List<Long> listIds = new ArrayList<>(1);
            FormShowParameter parameter = getView().getFormShowParameter();
            String paramValue = (String) parameter.getCustomParam("startplan");
            DynamicObject[] plans = (DynamicObject[]) SerializationUtils.deSerializeFromBase64(paramValue);
            if (!HRObjectUtils.isEmpty(plans)) {
                DynamicObject plan = plans[0];
                // The start date is set to now on the decoded plan, saved through the plan
                // service, and then pushed to all tasks of that plan.
                plan.set("restartdate", new Date());
                // 更新下计划及计划任务的启动日期
                researchPlanDomainService.updatePlans(plans);
                researchTaskDomainService.updateTasksStartDateByPlanId(plan.getLong("id"), plan.getString("restartdate"));

                DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                List<MessageContentDO> messageContentDOs = new ArrayList<>(dynamicObjectCollection.size());

                // First pass gathers distinct persons over all rows so the person-to-user lookup
                // runs in a single call.
                Set<Long> personIdSet = new HashSet<>();
                dynamicObjectCollection.forEach(dynamicObject -> {
                    // 用set去除重复人员
                    Set<Long> personId = dynamicObject.getDynamicObjectCollection("user").stream()
                            .map(dynObj -> dynObj.getDynamicObject("fbasedataid").getLong("person.id"))
                            .collect(Collectors.toSet());

                    personIdSet.addAll(personId);
                });
                // 通过人员id获取接收消息用户id，由于查询是复杂查询，因此需要先把所有人员通过一次查询接口转化，保存至Map
                Map<Long, Long> perSysIdMap = researchApplicationService.getPerSysIdMap(personIdSet);

                // Second pass builds one message per entry row from that row's recipients mapped
                // to user ids, plus the plan id and name, the row's org id and the message text.
                dynamicObjectCollection.forEach(dynamicObject -> {
                    List<Long> userIds = new ArrayList<>();
                    MessageContentDO messageContentDO = new MessageContentDO();
                    // 获取接收人
                    List<Long> personIds = dynamicObject.getDynamicObjectCollection("user").stream()
                            .map(dynObj -> dynObj.getDynamicObject("fbasedataid").getLong("person.id"))
                            .collect(Collectors.toList());
                    if(personIds.size()>0){
                        for (Long id : personIds) {
                            Long userId = perSysIdMap.get(id);
                            userIds.add(userId);
                        }
                    }
                    messageContentDO.setUserIds(userIds);
                    if (listIds.isEmpty()) {
                        listIds.add(plan.getLong("id"));
                    }
                    String planName = plan.getString("name");
                    messageContentDO.setPlanName(planName);
                    messageContentDO.setBusObjId(listIds);
                    messageContentDO.setPlanId(plan.getLong("id"));
                    messageContentDO.setOrgId(dynamicObject.getLong("org.id"));
                    // The message is read from the form, so any edit the user made to the default
                    // preview is what gets sent.
                    String message = this.getModel().getValue("message").toString();
                    messageContentDO.setMessageContent(message);
                    messageContentDOs.add(messageContentDO);
                });
                // All rows' messages are handed to the message service in one call.
                sendMessageService.startResearchSendMsg(messageContentDOs);
            }
        }
    }

    /**
     * 此插件使用的自定义业务权限校验
     * @param eventArgs
     */
    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        // For the precheck only, the permission check is redirected to the "startresearch"
        // operation of "soebs_researchplan" and scoped to the plan's id.
        if (OP_SIHC_PRECHECK.equals(eventArgs.getOption().getOperateKey())) {
            eventArgs.setOperationKey("startresearch");
            eventArgs.setEntityNumber("soebs_researchplan");
            FormShowParameter parameter = getView().getFormShowParameter();
            String paramValue = (String) parameter.getCustomParam("startplan");
            DynamicObject[] plans = (DynamicObject[]) SerializationUtils.deSerializeFromBase64(paramValue);
            if (!HRObjectUtils.isEmpty(plans)) {
                DynamicObject plan = plans[0];
                List<Long> idList = new ArrayList<>(1);
                idList.add(plan.getLong("id"));
                // When no plan was passed in, no ids are set on the check.
                eventArgs.setIds(idList.toArray());
            }
        }
    }

    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // Reports "startandsend" as the operation key to the base hook, which is the key
        // afterDoOperation waits for.
        preAfterDoOperationEventArgs.setOperationKey(KEY_STARTANDSEND);
    }

}
