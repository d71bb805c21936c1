/*
 * Turns a set of selected cadre to-do records into a quit operation. afterCreateNewData loads the
 * records whose ids arrive in the "cadreFileId" parameter and adds one entry row for each, holding
 * the to-do id and the person index id. A successful "ok" operation shows a confirmation tagged
 * "btnok". confirmCallBack then runs "cadrequit" on "soebs_cadretodolist" for every row, passing
 * each person's quit type and reason as option variables, and reports, refreshes and closes
 * through the parent view. The "labelap" link copies the header quit reason and type into every
 * row before confirming.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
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
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileQuitConstants;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * 干部待办退出表单插件
 *
 */
public class CadreTodoQuitPlugin extends HRDynamicFormBasePlugin implements CadreFileQuitConstants {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The parameter is expected to be a JSON array of to-do ids; when it is missing or empty,
        // the entry grid stays empty.
        JSONArray idArr = (JSONArray)showParameter.getCustomParam("cadreFileId");
        if (CollectionUtils.isEmpty(idArr)) {
            return;
        }
        TableValueSetter tableValueSetter = new TableValueSetter();
        // All records are loaded in one query with an "in" filter; an id with no matching record
        // simply yields no row.
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadretodolist").loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", idArr.toJavaList(Object.class))});
        // 给待办、人员赋值
        for (DynamicObject dy : dynamicObjects) {
            // Each pair of addField calls fills one row, so the rows follow the order of the
            // loaded records.
            tableValueSetter.addField("cadretodolist", dy.get("id"));
            tableValueSetter.addField("pid", dy.get("person.personindexid"));
        }
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if(HRStringUtils.equals(operateKey,"ok")){
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            // When the "ok" operation fails, no confirmation is shown and the dialog stays open.
            if (!operationResult.isSuccess()) {
                return;
            }

            // The callback id "btnok" is what confirmCallBack matches on; any other id is ignored
            // there.
            this.getView().showConfirm(ResManager.loadKDString("干部退出后，已选在任干部档案将失效，确定继续操作？", "CadreFileQuitPlugin_0", "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("btnok", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if(HRStringUtils.equals(callBackId,"btnok")){
            // Cancelling closes the dialog without running the quit operation.
            if (result == MessageBoxResult.Cancel) {
                this.getView().close();
            }
            if (result == MessageBoxResult.Yes) {
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                OperateOption operateOption = OperateOption.create();
                // 退出类型、退出原因
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
                for (DynamicObject dynamicObject : entryEntity) {
                    long type = dynamicObject.getLong("detailquittype_id");
                    Object reason = dynamicObject.get("detailquitreason");
                    map.put("quittype", type);
                    map.put("quitreason", reason);
                    operateOption.setVariableValue(dynamicObject.getString("pid"), JSONObject.toJSONString(map));
                }
                // The current form's app id travels with the per-person variables under the key
                // "currbizappid".
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());

                // The target ids come from each row's cadretodolist reference through
                // PropUtils.getIdDot, so the rows' order and count decide which records are quit.
                OperationResult operationResult = OperationServiceHelper.executeOperate("cadrequit", "soebs_cadretodolist",
                        entryEntity.stream().map(dy -> dy.getLong(PropUtils.getIdDot("cadretodolist"))).toArray(), operateOption);

                if (operationResult.isSuccess()) {
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("干部退出成功。", "CadreTodoQuitPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                } else {
                    this.getView().getParentView().showOperationResult(operationResult, ResManager.loadKDString("干部退出", "CadreTodoQuitPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                }
                // The parent is refreshed whether or not the operation succeeded. sendFormAction
                // pushes the parent's queued actions to the client before this dialog closes.
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // "labelap" is the "apply to all" link handled in click.
        this.addClickListeners(new String[]{"labelap"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        // 应用到全部链接
        if (HRStringUtils.equals("labelap", source.getKey())) {
            // The header values are copied as they are, so an empty header reason or type clears
            // that field in every row.
            Object reason = this.getModel().getDataEntity(true).get("quitreason");
            Object type = this.getModel().getDataEntity(true).get("quittype");
            DynamicObjectCollection dot = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entryentity");
            for (int i = 0; i < dot.size(); i++) {
                // setValue addresses rows by index from 0 to size minus 1, covering each row once.
                this.getModel().setValue("detailquitreason", reason, i);
                this.getModel().setValue("detailquittype", type, i);
            }
        }
    }
}
