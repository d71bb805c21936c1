/*
 * Dialog plugin that, after a successful ok operation, sends the opener's cadreFileId parameter
 * and the entered ignore reason back to the parent page and then closes itself.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 干部待办一键忽略弹窗：确定后把待办id与忽略原因返回列表
 */
public class CadreTodoIgnorePlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Both conditions are needed: any other operation, or a failed ok, leaves the dialog open
        // and returns nothing.
        if (HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "ok")
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            Map<String, Object> data = new HashMap<>(2);
            // The id comes from the opener's custom param, not from this dialog's model, and it is
            // null if the opener did not pass cadreFileId.
            data.put("id", this.getView().getFormShowParameter().getCustomParam("cadreFileId"));
            data.put("ignorereason", this.getModel().getValue("ignorereason"));
            this.getView().returnDataToParent(data);
            this.getView().close();
        }
    }
}
