/*
 * Sends the four values of a batch-setting dialog back to the parent form when btnsave is clicked,
 * then closes the dialog. The click handler runs only because registerListener subscribes btnsave.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 退出后备批量设置信息
 */
public class BatchSettingForBakRemPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(new String[]{"btnsave"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button bt = (Button) evt.getSource();
        String key = bt.getKey();
        if (key.equals("btnsave")) {
            Map<String, Object> returnData = new HashMap<>(16);
            returnData.put("appsituation", this.getModel().getValue("appsituation"));
            returnData.put("bakexitdate", this.getModel().getValue("bakexitdate"));
            returnData.put("exittype", this.getModel().getValue("exittype"));
            returnData.put("reason", this.getModel().getValue("reason"));
            // The parent receives null when appsituation, bakexitdate and exittype are all null
            // and reason is empty. If any one is set, the map goes back with all four keys, nulls
            // included.
            if (null == this.getModel().getValue("appsituation") && null == this.getModel().getValue("bakexitdate")
                    && null == this.getModel().getValue("exittype") && HRStringUtils.isEmpty(this.getModel().getValue("reason").toString())) {
                this.getView().returnDataToParent(null);
            } else {
                this.getView().returnDataToParent(returnData);
            }
            this.getView().close();
        }
    }
}
