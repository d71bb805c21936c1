/*
 * Handles the ignore-reason dialog of the backup-cadre to-do list. When its ok operation finishes,
 * the entered ignorereason is passed to the ignore operation of soebs_bakcadretodolist for the ids
 * given in the cadreFileId parameter. The outcome is reported on the parent list, which is then
 * refreshed.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;

public class BakCadreTodoIgnorePlugin extends HRDynamicFormBasePlugin implements BakCadreTodoListConstants {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, "ok")) {
            Object ignoreReason = this.getModel().getValue("ignorereason");
            OperateOption option = OperateOption.create();
            // The field value, whatever its type, is handed over as its fastjson text, and a fixed
            // app id is passed along with it.
            option.setVariableValue("reason", JSONObject.toJSONString(ignoreReason));
            option.setVariableValue("currbizappid", "3CUZVOXOG9E8");
            OperationResult operationResult = OperationServiceHelper.executeOperate("ignore","soebs_bakcadretodolist",getIdArr(),option);
            if (operationResult.isSuccess()) {
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("操作成功。","BakCadreTodoIgnorePlugin_0", "sihc-soebs-formplugin",new Object[0]));
            } else {
                this.getView().getParentView().showOperationResult(operationResult,ResManager.loadKDString("一键忽略","BakCadreTodoIgnorePlugin_1",
                        "sihc-soebs-formplugin", new Object[0]));
            }
            this.getView().getParentView().invokeOperation("refresh");
            // sendFormAction pushes the notification and the refresh that were queued on the
            // parent view out with this dialog's response.
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }


    /**
     * 取参数
     */
    private Object[] getIdArr() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        JSONArray idArr = (JSONArray) showParameter.getCustomParam("cadreFileId");
        // An empty id list yields an empty array, so the operation then runs on no rows.
        if (CollectionUtils.isEmpty(idArr)) {
            return new Object[0];
        }
        return idArr.toArray();
    }
}
