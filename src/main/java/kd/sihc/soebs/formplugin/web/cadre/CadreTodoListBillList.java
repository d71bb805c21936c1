package kd.sihc.soebs.formplugin.web.cadre;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

/**
 * 干部待办列表页面插件
 */
public class CadreTodoListBillList extends HRCoreBaseBillList implements ListSelectCountCheck {

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);

        String fieldName = args.getFieldName();

        // The manageorg filter can be picked by name or by id, so both keys get the same custom
        // params: all areas enabled and struct_project_ids serialized as a one-element JSON array,
        // e.g. [1040].
        if ("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }

        // Same treatment for the adminorg filter fields, with the single struct project id 1010,
        // serialized as [1010].
        if ("adminorg.name".equals(fieldName) || "adminorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1010L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    // 操作状态不为“2”时，不显示目标管理机构
    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);

        // The event source is the column being rendered, and its field key tells which column the
        // cell belongs to.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();

        String caption = columnDesc.getFieldKey();

        if (HRStringUtils.equals("targetmanageorg.name", caption)) {

            String operateStatus = evt.getRowData().getString("operatestatus");

            // Any status other than "2" clears only the displayed text of this cell; the row data
            // itself is left unchanged.
            if (!HRStringUtils.equals(operateStatus, "2")) {
                evt.setFormatValue(null);
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        // Only the first common filter column named operatestatus gets the default "1"; if the
        // panel has no such column, nothing changes.
        args.getCommonFilterColumns().stream()
            .filter(filterColumn -> HRStringUtils.equals(filterColumn.getFieldName(), "operatestatus"))
            .findFirst()
            .ifPresent(filterColumn -> filterColumn.setDefaultValue("1"));
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // This filter is added on every query, so records with operatestatus "4" never appear,
        // whatever the user selects in the filter panel.
        e.addCustomQFilter(new QFilter("operatestatus", "!=", "4"));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // 按待办类型校验所选数据
        if (!HRStringUtils.equals(operate.getOperateKey(), "createfile")
                && !HRStringUtils.equals(operate.getOperateKey(), "transmitfile")
                && !HRStringUtils.equals(operate.getOperateKey(), "pre_ignore")
                && !HRStringUtils.equals(operate.getOperateKey(), "pre_cadrequit")
                || !this.listSelectCountCheck(this.getView(), args, this.getSelectedRows())) {
            DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadretodolist")
                    .loadDynamicObjectArray(this.getSelectedRows().getPrimaryKeyValues());
            // 根据待办类型分组
            Map<String, List<DynamicObject>> map = Arrays.stream(dynamicObjects)
                    .collect(Collectors.groupingBy(dy -> dy.getString("todotype")));
            // 创建干部档案：所选数据不能含待办类型为“2”或“3”的数据
            if (HRStringUtils.equals(operate.getOperateKey(), "createfile")) {
                if (map.size() > 0 && (map.containsKey("2") || map.containsKey("3"))) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("请选择待办类型为“创建干部档案”的数据。",
                                    "CadreTodoListBillList_0", "sihc-soebs-formplugin",
                                    new Object[0]));
                    // Cancelling here stops the operation before it runs, so afterDoOperation sees
                    // no result for it.
                    args.setCancel(true);
                }
            }
            // 转交干部档案：所选数据不能含待办类型为“1”或“3”的数据
            if (HRStringUtils.equals(operate.getOperateKey(), "transmitfile")) {
                if (map.size() > 0 && (map.containsKey("1") || map.containsKey("3"))) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("请选择待办类型为“转交干部档案”的数据。",
                                    "CadreTodoListBillList_1", "sihc-soebs-formplugin",
                                    new Object[0]));
                    args.setCancel(true);
                }
            }
            // 退出干部档案：所选数据不能含待办类型为“1”或“2”的数据
            if (HRStringUtils.equals(operate.getOperateKey(), "pre_cadrequit")) {
                if (map.size() > 0 && (map.containsKey("1") || map.containsKey("2"))) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("请选择待办类型为“退出干部档案”的数据。",
                                    "CadreTodoListBillList_2", "sihc-soebs-formplugin",
                                    new Object[0]));
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * 干部档案证书计数服务
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = (ISIHCCertApplicationService) ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();

        // Failed results get record number and name prefixes before the framework shows them; this
        // happens before the operation-specific branches below.
        if (operationResult != null && !operationResult.isSuccess()) {
            this.handleOperationResult(operationResult, this.getSelectedRows().getPrimaryKeyValues());
        }

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, "createfile")) {
            Object[] PKIdArr = this.getSelectedRows().getPrimaryKeyValues();

            // Person index ids are taken from the same selected to-dos so the certificate count
            // covers exactly the people whose files were created.
            DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadretodolist").loadDynamicObjectArray(PKIdArr);
            // 获取待办数据任职人员主键id
            List<Long> pidList = Arrays.stream(dynamicObjects)
                .map((dy) -> dy.getLong("person.personindexid")).collect(Collectors.toList());

            // Checks certificate counts for soebs_cadrefile with these person ids; a WARNING or
            // EXCEED result shows the service's own message. Both paths refresh the list, so the
            // early return only skips the remaining checks, which do not apply to createfile.
            CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertCount("358CTM781OMD", "soebs_cadrefile", pidList);
            if (certResDTO != null) {
                String result = certResDTO.getResult();
                if (HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")) {
                    getView().showTipNotification(certResDTO.getMessage());
                    this.getView().invokeOperation("refresh");
                    return;
                }
            }
            this.getView().invokeOperation("refresh");
        }
        // The branches below need the result's success ids, so without a result there is nothing
        // more to do.
        if (operationResult == null) {
            return;
        }
        if (HRStringUtils.equals(operateKey, "transmitfile") || HRStringUtils.equals(operateKey, "pre_ignore") || HRStringUtils.equals(operateKey, "pre_cadrequit")) {
            // When no row succeeded, no form opens and the operation's default message stays
            // visible.
            if (CollectionUtils.isEmpty(operationResult.getSuccessPkIds())) {
                return;
            }
            // The default message is suppressed because the modal form continues the flow for the
            // successful rows.
            operationResult.setShowMessage(false);
            if (HRStringUtils.equals(operateKey, "transmitfile")) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_todotransmit");
                //弹出界面以模态窗口展示
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The callback action id equals the form id; closedCallBack dispatches on this
                // value.
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_todotransmit");
                // filterSelectRow re-queries the selection, so only ids still at operatestatus "1"
                // reach the form, as an array of Long values.
                showParameter.setCustomParam("cadreFileId", filterSelectRow());
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            }
            if (HRStringUtils.equals(operateKey, "pre_ignore")) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_todoignore");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("cadreFileId", filterSelectRow());
                // The ignore form gets the same filtered id list and reports back under action id
                // soebs_todoignore.
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_todoignore");
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            }
            if (HRStringUtils.equals(operateKey, "pre_cadrequit")) {

                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_cadretodoquit");
                //弹出界面以模态窗口展示
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("cadreFileId", filterSelectRow());
                // No branch in closedCallBack matches soebs_cadretodoquit, so closing the quit
                // form triggers nothing in this plugin beyond the parent's handling.
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_cadretodoquit");
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            }
        }
    }

    // 多条数据时，在错误信息前拼接对应数据的编号名称
    private void handleOperationResult(OperationResult operationResult, Object[] idArr) {
        // Messages are rewritten in place on the result object, so whatever displays the result
        // afterwards shows the prefixed text.
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadretodolist")
                .loadDynamicObjectArray(idArr);
        Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);

        // With a single id the messages are left as they are, since the user already knows which
        // record failed.
        if (idArr.length > 1) {
            for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                OperateInfo operateInfo = (OperateInfo) iOperateInfo;

                String message = operateInfo.getMessage();

                // The key is parsed through its string form so a key of any numeric type, e.g.
                // 123, matches map key 123L; a non-numeric key throws NumberFormatException. An id
                // without a number or name keeps its plain message.
                String appendMsg = numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    operateInfo.setMessage(appendMsg + "：" + message);
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The transmit form returns newManageOrgMap (person index id to chosen org id) and id (the
        // to-do ids). Null or empty data means it closed without confirming, and nothing happens,
        // not even a refresh.
        if (HRStringUtils.equals(actionId, "soebs_todotransmit")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }
            OperateOption option = OperateOption.create();
            // The org mapping travels to the dotransmit operation as a JSON string in the
            // CadreFileInfo variable; currbizappid carries this list's app id.
            option.setVariableValue("CadreFileInfo", JSON.toJSONString(returnData.get("newManageOrgMap")));
            option.setVariableValue("currbizappid", getView().getFormShowParameter().getAppId());
            // The ids come from the transmit form as an Object[], so the cast matches what that
            // form puts in its returned data.
            OperationResult operationResult = OperationServiceHelper.executeOperate("dotransmit", "soebs_cadretodolist", (Object[]) returnData.get("id"), option);
            if (Objects.isNull(operationResult)) {
                return;
            }
            this.handleOperationResult(operationResult, (Object[]) returnData.get("id"));
            if (operationResult.isSuccess()) {
                this.getView()
                    .showSuccessNotification(ResManager.loadKDString("“转交档案”成功。", "CadreFileListPlugin_3",
                        "sihc-soebs-formplugin", new Object[0]));
                // After a successful transfer the count is checked without person ids, using the
                // two-argument overload.
                CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertCount("358CTM781OMD", "soebs_cadrefile");

                if (certResDTO != null && certResDTO.getSuccess()) {
                    String result = certResDTO.getResult();
                    if (HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")) {
                        getView().showTipNotification(certResDTO.getMessage());
                    }
                }
            } else {
                this.getView().showOperationResult(operationResult,
                    ResManager.loadKDString("转交档案", "CadreFileListPlugin_2", "sihc-soebs-formplugin",
                            new Object[0]));
            }
            // The list is refreshed after success or failure so the changed statuses show at once.
            this.getView().invokeOperation("refresh");
        }
        if (HRStringUtils.equals(actionId, "soebs_todoignore")) {
            OperateOption option = OperateOption.create();
            // Unlike the transmit branch, here id is read as a JSONArray and ignorereason is taken
            // as returned.
            Map returnData = (Map) closedCallBackEvent.getReturnData();
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }
            JSONArray id = (JSONArray) returnData.get("id");
            option.setVariableValue("ignoreinfo", JSON.toJSONString(returnData.get("ignorereason")));
            option.setVariableValue("currbizappid", getView().getFormShowParameter().getAppId());
            // Records are loaded and the reason is set on each, so the ignore operation runs on
            // these objects, and the reason is also passed as JSON in the ignoreinfo variable.
            DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadretodolist").loadDynamicObjectArray(id.toArray());
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set("ignorereason", returnData.get("ignorereason"));
            }
            OperationResult operationResult = OperationServiceHelper.executeOperate("ignore", "soebs_cadretodolist", dynamicObjects, option);
            if (Objects.isNull(operationResult)) {
                return;
            }
            this.handleOperationResult(operationResult, id.toArray());
            if (operationResult.isSuccess()) {
                this.getView()
                        .showSuccessNotification(ResManager.loadKDString("“一键忽略”成功。", "CadreFileListPlugin_6",
                                "sihc-soebs-formplugin", new Object[0]));
            } else {
                this.getView().showOperationResult(operationResult,
                        ResManager.loadKDString("一键忽略", "CadreFileListPlugin_7",
                                "sihc-soebs-formplugin", new Object[0]));
            }
            // Refreshing after either outcome drops records whose status changed from the current
            // view.
            this.getView().invokeOperation("refresh");
        }
    }

    private Object[] filterSelectRow() {
        // Three fields are queried but only id is used; the status filter drops selected rows that
        // are no longer at operatestatus "1".
        return Arrays.stream(HRBaseServiceHelper.create("soebs_cadretodolist").query("id,pid,targetmanageorg",
                new QFilter[]{new QFilter("id", "in", Arrays.asList(this.getSelectedRows().getPrimaryKeyValues())), new QFilter("operatestatus", "=", "1")})).map(dy -> dy.getLong("id")).toArray();
    }
}
