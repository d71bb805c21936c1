/*
 * Drives the removal dialog for backup-cadre to-do rows. Before data binding, it loads the rows
 * listed in the cadreFileId parameter that still have operatestatus 1 and fills exittype and
 * appsituation only where all those rows agree. After any operation of this form succeeds, it
 * passes the entered reason, exit type id and appsituation to the remove operation of
 * soebs_bakcadretodolist for the same ids. It then prefixes failure messages per row, reports to
 * the parent list and refreshes it.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.common.util.PropUtils;

public class BakCadreTodoRemovePlugin extends AbstractFormPlugin implements ClickListener,BakCadreTodoListConstants {

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        //同步退出方式
        DynamicObject[] dyArr = getEntryDOArrFromDB();
        // With no matching rows, the form keeps its default values.
        if(dyArr.length == 0){return;}
        // Grouping by quittype id: a single key means every row shares it. E.g. ids 5, 5, 5 give
        // one key and exittype is set to 5, while 5 and 7 give two keys and the field is left for
        // the user.
        Map<Long,List<DynamicObject>> quitTypeMap= Arrays.stream(dyArr).collect(Collectors.groupingBy(dy -> dy.getLong(PropUtils.getIdDot("quittype"))));
        if(quitTypeMap.size()==1){
            Set<Long> quitTypeSet = quitTypeMap.keySet();
            quitTypeSet.stream().findAny().ifPresent(quitTypeid->this.getModel().setValue("exittype",quitTypeid));
        }
        //同步任免情况
        Map<String,List<DynamicObject>> appointInfoMap= Arrays.stream(dyArr).collect(Collectors.groupingBy(dy -> dy.getString("appointinfo")));
        if(appointInfoMap.size()==1){
            Set<String> appointInfoSet = appointInfoMap.keySet();
            appointInfoSet.stream().findAny().ifPresent(quitTypeid->this.getModel().setValue("appsituation",quitTypeid));
        }

    }


    private Object[] getIdArr() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        JSONArray idArr = (JSONArray) showParameter.getCustomParam("cadreFileId");
        // An empty id list gives an empty array, and both getEntryDOArrFromDB and the remove
        // operation then work on no rows.
        if (CollectionUtils.isEmpty(idArr)) {
            return new Object[0];
        }
        return idArr.toArray();
    }


    /**
     * 获取当前选中条目的必要信息
     *
     * @return 条目DynamicObject数组
     */
    public DynamicObject[] getEntryDOArrFromDB() {
        // Returns only rows whose operatestatus is still 1; rows in any other state are left out
        // of the pre-fill.
        Object[] idArr = getIdArr();
        if (idArr.length == 0) {
            return new DynamicObject[0];
        }
        return Arrays
                .stream(
                        HRBaseServiceHelper.create("soebs_bakcadretodolist")
                                .query("id,pid,person,appointinfo,quittype",
                                        new QFilter[]{
                                                new QFilter("id", "in", Arrays.asList(idArr)),
                                                new QFilter("operatestatus","=","1")
                                        })
                )
                .toArray(DynamicObject[]::new);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // The operation key is not checked, so any successful operation of this form starts the
        // removal. The values are read from the form's data entity, and the exit type is passed as
        // its id text.
        if (result != null&&result.isSuccess()) {
            String reason = this.getModel().getDataEntity().getString("reason");
            String exitTypeId = this.getModel().getDataEntity().getDynamicObject("exittype").getString("id");
            String appsituation = this.getModel().getDataEntity().getString("appsituation");
            OperateOption operateoption = OperateOption.create();
            operateoption.setVariableValue("reason", reason);
            operateoption.setVariableValue("exitTypeId", exitTypeId);
            operateoption.setVariableValue("appsituation", appsituation);
            operateoption.setVariableValue("currbizappid","3CUZVOXOG9E8");
            // getIdArr is read again here, giving the same ids as the pre-fill but without the
            // operatestatus filter.
            OperationResult operationResult = OperationServiceHelper.executeOperate("remove","soebs_bakcadretodolist", this.getIdArr(), operateoption);
            if (!operationResult.isSuccess()) {
                // Per-row prefixes are added before the result is shown on the parent below.
                handleOperationResult(operationResult, this.getIdArr());
            }
            if (operationResult.isSuccess()) {
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("后备干部退出成功。",
                        "BakCadreRemove_1", "sihc-soebs-formplugin", new Object[0]));
            } else {
                this.getView().getParentView().showOperationResult(operationResult, ResManager.loadKDString("后备退出",
                        "BakCadreTodoRemovePlugin_0", "sihc-soebs-formplugin", new Object[0]));
            }
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }


    /**
     * Same rule as the list's version: with two or more ids, each error or validation message
     * whose key maps to a number-and-name text becomes that text, a full-width colon and the
     * message; a single id leaves messages unchanged.
     */
    public void handleOperationResult(OperationResult operationResult, Object[] idArr) {
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_bakcadretodolist").loadDynamicObjectArray(idArr);
        Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);
        if (idArr.length > 1) {
            for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                String message = operateInfo.getMessage();
                String appendMsg = numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {operateInfo.setMessage(appendMsg + "：" + message);}
            }
        }
    }

}
