/*
 * Modal form that the cadre to-do list opens for transmitfile. When new data is created it reads
 * the cadreFileId ids from the show parameter, reloads those to-dos still at operatestatus "1",
 * and matches each one to the current-version cadre file of the same person. Each match becomes
 * one entry row holding the file, the to-do id, the suggested org and an editable target org.
 * After the "ok" operation succeeds, a confirmation follows; on Yes it returns newManageOrgMap
 * (person index id to chosen org id) and the to-do ids to the parent and closes. The target org
 * picker only lists orgs returned by ManageOrgService.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileTransmitConstants;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * 转交干部档案
 */
public class CadreTodoListTransmitPlugin extends HRDynamicFormBasePlugin implements CadreFileTransmitConstants, BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering this plugin as the listener makes beforeF7Select run for the target org
        // field; batch fill is switched off for this field.
        BasedataEdit manageOrg = this.getControl("targetmanageorg");
        manageOrg.addBeforeF7SelectListener(this);
        manageOrg.setF7BatchFill(false);
    }

    private Object[] getIdArr() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The ids arrive as a JSONArray; a missing or empty parameter gives an empty array, which
        // makes every later load return nothing.
        JSONArray idArr = (JSONArray) showParameter.getCustomParam("cadreFileId");
        if (CollectionUtils.isEmpty(idArr)) {
            return new Object[]{};
        }
        return idArr.toArray();
    }

    private DynamicObject[] getEntryDOArrFromDB() {
        Object[] idArr = this.getIdArr();
        if (idArr.length == 0) {
            return new DynamicObject[]{};
        }
        // The operatestatus "1" filter is applied again, so to-dos handled since the list was
        // opened are left out of the form.
        return Arrays.stream(HRBaseServiceHelper.create("soebs_cadretodolist").query("id,person.personindexid,targetmanageorg",
            new QFilter[]{new QFilter("id", "in", Arrays.asList(idArr)), new QFilter("operatestatus", "=", "1")}))
            .toArray(DynamicObject[]::new);
    }

    // 获取单据ID
    private Object[] getEntryBillId() {
        // Each entry row's id field holds the to-do id set in afterCreateNewData, so these are the
        // ids the list operates on.
        return this.getModel().getEntryEntity("entryentity").stream().map(dy -> dy.getLong("id")).toArray();
    }

    /**
     * 设置默认值
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        TableValueSetter tableValueSetter = new TableValueSetter();
        DynamicObject[] dynamicObjects = this.getEntryDOArrFromDB();
        // 获取待办数据任职人员主键id
        List<Long> pIdList = Arrays.stream(dynamicObjects)
            .map((dy) -> dy.getLong("person.personindexid")).collect(Collectors.toList());

        // Only current-version cadre files (iscurrentversion '1') of these persons are loaded.
        DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile")
            .loadDynamicObjectArray(new QFilter[]{
                new QFilter("person.personindexid", "in", pIdList),
                new QFilter("iscurrentversion", "=", '1')});

        // A to-do whose person has no current file gets no row; when several files match, only the
        // first is used.
        for (DynamicObject dy : dynamicObjects) {
            Arrays.stream(cadreFileDOArr)
                .filter(cadreFileDO -> cadreFileDO.getLong("person.personindexid") == dy.getLong("person.personindexid"))
                .findFirst()
                .ifPresent(cadreFileDO ->
                    tableValueSetter.addField("cadrefile", cadreFileDO.get("id"))
                        .addField("id", dy.getLong("id"))
                        .addField("sysadvicemanageorg", dy.getLong(PropUtils.getIdDot("targetmanageorg")))
                        .addField("targetmanageorg", dy.get(PropUtils.getIdDot("targetmanageorg")))
                );
        }

        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
    }

    /**
     * 调用“确定调用”操作后弹出提示
     *
     * @param afterDoOperationEventArgs 操作参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, "ok")) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            // A failed ok operation shows no confirmation, and the form stays open for
            // corrections.
            if (!operationResult.isSuccess()) {
                return;
            }
            this.getView().showConfirm(ResManager.loadKDString("档案转交后，已选在任干部档案将不再由你管理，确定继续操作？",
                        "CadreFileTransmitPlugin_0", "sihc-soebs-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("okConfirm", this));
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();

        if (HRStringUtils.equals(callBackId, "okConfirm")) {
            if (result == MessageBoxResult.Cancel) {
                this.getView().close();
            }
            // The to-do id to person index id mapping is rebuilt from the database, because the
            // entry rows only carry to-do ids.
            Map<Long, Long> cadreFile2PidMapping = this.getCadreFile2PidMapping();
            if (result == MessageBoxResult.Yes) {
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                // Duplicate persons keep the first row's org, e.g. two rows for person 7 with orgs
                // 10 and 20 give 7→10.
                Map<Long, Long> newManageOrgMap = entryEntity.stream()
                    .collect(Collectors.toMap(dy -> cadreFile2PidMapping.get(dy.getLong("id")),
                        dy -> dy.getLong(PropUtils.getIdDot("targetmanageorg")), (v1, v2) -> v1));

                Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
                data.put("newManageOrgMap", newManageOrgMap);
                // The to-do ids from the entry rows, not the original parameter, become the ids
                // the parent passes to dotransmit.
                data.put("id", this.getEntryBillId());
                this.getView().returnDataToParent(data);
                this.getView().close();
            }
        }
    }

    // 获取待办数据主键 与 人员主键映射关系
    private Map<Long, Long> getCadreFile2PidMapping() {
        DynamicObject[] dynamicObjects = getEntryDOArrFromDB();
        return Arrays.stream(dynamicObjects).collect(
            Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("person.personindexid"), (v1, v2) -> v1));
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        if (HRStringUtils.equals(name, "targetmanageorg")) {
            FormShowParameter showParameter = evt.getFormShowParameter();
            // 目标管理机构只能从可用的管理机构中选择
            showParameter.setCustomParam("struct_project_is_to_all_areas", "true");
            ListShowParameter listShowParameter = (ListShowParameter) showParameter;
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            // The picker is limited to the ids returned by getManageOrgByRef.
            listFilterParameter.setQFilters(Collections.singletonList(
                new QFilter("id", "in", ManageOrgService.getInstance().getManageOrgByRef())));
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
    }
}
