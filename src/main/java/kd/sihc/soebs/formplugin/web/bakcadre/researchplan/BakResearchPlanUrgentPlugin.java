/*
 * Drives a form that sends reminder messages for the open tasks of a research plan. The plan comes
 * Base64-serialized under "researchplan"; tasks come serialized under "researchtask" or, if that
 * is absent, from a query by plan id. Only tasks with status "0", "1" or "2" become entry rows,
 * each holding the task's org, recipients and task id. The recipient picker is scoped by the
 * selected row's org data rule. After a successful "send", all recipients are mapped from persons
 * to system users in one remote call, and one message per row is sent, keyed by that row's task
 * id.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.msg.SendMessageService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;

/**
 * 催办调研
 */
public class BakResearchPlanUrgentPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Services are looked up once when the plugin is constructed.
     */
    private SendMessageService sendMessageService = ServiceFactory.getService(SendMessageService.class);
    private ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);

    private static final String BTN_OK = "btnok";
    /**
     * Per-instance formatter used only for the end date in the preview text.
     */
    private final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);

        BasedataEdit recipients = getView().getControl("recipients");
        // This plugin takes the picker event of the recipients field so beforeF7Select can limit
        // which users are offered.
        recipients.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = getView().getFormShowParameter();
        String paramValue = (String) parameter.getCustomParam("researchplan");
        DynamicObject[] plans = (DynamicObject[]) SerializationUtils.deSerializeFromBase64(paramValue);
        if (!HRObjectUtils.isEmpty(plans)) {
            DynamicObject plan = plans[0];
            // 计划启动日期
            this.getModel().setValue("researchtime", plan.getString("restartdate"));
            long planId = plan.getLong("id");
            // The plan id is kept in the model because afterDoOperation reads it from there
            // instead of decoding the parameter again.
            this.getModel().setValue("planid", planId);
            // 计划名称
            this.getModel().setValue("name", plan.getLocaleString("name").getLocaleValue());

            // 调研任务
            String researchTask = (String) parameter.getCustomParam("researchtask");
            DynamicObject[] dynamicObjects;
            // 判断是否是从列表中选取的任务查询
            if (researchTask != null) {
                dynamicObjects = (DynamicObject[]) SerializationUtils.deSerializeFromBase64(researchTask);
            } else {
                // 根据计划id查询出计划下的调研任务
                dynamicObjects = researchTaskQueryService.queryPropertiesTaskByPlanId(planId);
            }
            // 筛选任务状态为0、1、2的调研任务
            List<String> taskStatus = new ArrayList<>(Arrays.asList("0", "1", "2"));
            if ((dynamicObjects != null) && (dynamicObjects.length > 0)) {
                for (DynamicObject dynamicObject : dynamicObjects) {
                    // Tasks in any other status get no row and no reminder; for example, tasks
                    // with statuses "1", "3" and "0" yield two rows.
                    if (taskStatus.contains(dynamicObject.getString("taskstatus"))) {
                        int newEntryRow = this.getModel().createNewEntryRow("entryentity");
                        this.getModel().setValue("org", dynamicObject.getDynamicObject("adminorg"), newEntryRow);
                        // 获取接收人
                        DynamicObjectCollection recipients = ((DynamicObject)this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(newEntryRow)).getDynamicObjectCollection("recipients");
                        DynamicObjectCollection recipient = dynamicObject.getDynamicObjectCollection("recipient");
                        recipient.forEach(obj -> {
                            DynamicObject recipientsDyn = recipients.addNew();
                            recipientsDyn.set("fbasedataid", obj.getDynamicObject("fbasedataid"));
                        });
                        // The task id links the row to its task and is later sent as the message's
                        // plan id.
                        this.getModel().setValue("taskid", dynamicObject.getLong("id"), newEntryRow);
                    }
                }
            }
            // 默认预览消息内容
            Date date = plan.getDate("reenddate");
            String format;
            if (date != null) {
                format = SIMPLE_DATE_FORMAT.format(date);
            } else {
                format = "-";
            }
            DynamicObject beloworg = (DynamicObject) plan.get("beloworg");
            if (!HRObjectUtils.isEmpty(beloworg)) {
                // Uses the same resource key and template as the start form, filled with plan
                // name, end date or "-", and the "beloworg" name; without a "beloworg" no default
                // text is set.
                String message = String.format(ResManager.loadKDString("您好，%s已启动，请在%s前完成调研。%s", "BakResearchPlanStartPlugin_0", "sihc-soebs-formplugin"), plan.getString("name"), format, beloworg.get("name"));
                this.getModel().setValue("message", message);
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
        // Sends only when the operation succeeded and its key is "send".
        if (operationResult != null && operationResult.isSuccess() && HRStringUtils.equals("send", operateKey)) {
            // 调用service发送信息
            List<Long> listIds = new ArrayList<>(1);
            // A single-element list with the plan id, shared by every message object.
            listIds.add((Long) this.getModel().getValue("planid"));
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            List<MessageContentDO> messageContentDOs = new ArrayList<>(dynamicObjectCollection.size());

            // 用set去除重复人员
            Set<Long> personId = dynamicObjectCollection.stream()
                    .flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection("recipients").stream())
                    .map(dynObj -> dynObj.getDynamicObject("fbasedataid").getLong("person.id"))
                    .collect(Collectors.toSet());

            // 通过人员id获取接收消息用户id，由于查询是复杂查询，因此需要先把所有人员通过一次查询接口转化，保存至Map
            Map<Long, Long> perSysIdMap = getPerSysIdMap(personId);

            // 获取信息内容及名称
            String value = this.getModel().getValue("message").toString();
            // The name was stored as a localized value at creation; its value in the current
            // locale becomes each message's plan name.
            OrmLocaleValue name = (OrmLocaleValue) this.getModel().getValue("name");

            dynamicObjectCollection.forEach(dynamicObject -> {
                MessageContentDO messageContentDO = new MessageContentDO();
                // 获取接收人
                List<Long> userIds = dynamicObject.getDynamicObjectCollection("recipients").stream()
                        .map(dynObj -> dynObj.getDynamicObject("fbasedataid").getLong("person.id"))
                        .collect(Collectors.toList());

                // 根据perSysIdMap转为sys_user的接收人
                List<Long> collect = userIds.stream().map(perSysIdMap::get).collect(Collectors.toList());

                messageContentDO.setUserIds(collect);
                messageContentDO.setBusObjId(listIds);
                messageContentDO.setPlanName(name.getLocaleValue());
                messageContentDO.setMessageContent(value);
                // planid是任务id
                messageContentDO.setPlanId(dynamicObject.getLong("taskid"));
                messageContentDOs.add(messageContentDO);
            });
            // All rows' messages go to the reminder service in one call.
            sendMessageService.researchUrgSendMsg(messageContentDOs);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        if ("recipients".equals(propertyName)) {
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            // With no selected row, no filter is added; with several, only the first selected
            // row's org is used.
            if (selectRows.length > 0) {
                // 获取条目下的行政组织
                DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("entryentity");
                DynamicObject orgDyn = orgEntity.get(selectRows[0]).getDynamicObject("org");

                BakEmployeeApplicationService service = ServiceFactory.getService(BakEmployeeApplicationService.class);
                // 根据业务组织过滤数据范围
                QFilter qFilter = service.matchDataRuleForIncludesub((Long) orgDyn.getPkValue());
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

    /**
     * 通过人员id获取接收消息用户id
     */
    private Map<Long, Long> getPerSysIdMap(Set<Long> personIdSet) {
        // A null set yields null instead of a map; the only caller here always passes a set.
        if (personIdSet != null) {
            Map<Long, Long> perSysMap = new HashMap<>(personIdSet.size());
            List<Long> pIds = new ArrayList<>(personIdSet);
            Map<String, List<Long>> idMaps = new HashMap<>();
            idMaps.put("person", pIds);
            // Calls the person service with a map whose "person" key holds the ids; the reply's
            // "data" maps each person id to a map whose "user" entry is that person's user id.
            Map<String, Map<Long, Map<String, Long>>> userMap = (Map<String, Map<Long, Map<String, Long>>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
            Map<Long, Map<String, Long>> userInfoMap = userMap.get("data");

            // Persons absent from the reply, or all of them if "data" is missing, are left out;
            // for example, persons 1 and 2 with data only for 1 give a map holding 1 alone.
            for (Long pId : pIds) {
                if (userInfoMap != null) {
                    Map<String, Long> personInfoMap = userInfoMap.get(pId);
                    if (personInfoMap != null) {
                        Long userId = personInfoMap.get("user");
                        perSysMap.put(pId, userId);
                    }
                }
            }
            return perSysMap;
        }
        return null;
    }

}
