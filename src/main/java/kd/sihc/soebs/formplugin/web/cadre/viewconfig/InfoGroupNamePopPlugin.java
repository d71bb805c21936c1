/*
 * Backs a popup for editing a multilingual info group name. Before binding, it fills the
 * infogroupname field from the custom parameter of the same key, if the parent passed one. The
 * btnok click listener registered in registerListener drives the rest. On OK it rejects an empty
 * current-language value, rejects a name no language of which differs from the original, and
 * otherwise returns the name to the parent as a JSON string and closes.
 */
package kd.sihc.soebs.formplugin.web.cadre.viewconfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 拖拽菜单名称弹出面板
 */
public class InfoGroupNamePopPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        addClickListeners("btnok");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Assumes the parent passes the original name as a JSONObject keyed by language.
        JSONObject infoGroupName = (JSONObject) formShowParameter.getCustomParam("infogroupname");
        if (infoGroupName != null) { // 回填
            this.getModel().setValue("infogroupname", infoGroupName);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if ("btnok".equals(control.getKey())) {
            // 校验不能为空
            ILocaleString newName = this.getModel().getDataEntity().getLocaleString("infogroupname");
            // Only the current-language value is tested, so a name filled in other languages but
            // empty here is still refused.
            if (HRStringUtils.isEmpty(newName.getLocaleValue())) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请确认修改信息组名称？", "InfoGroupNamePopPlugin_0", "sihc-soebs-formplugin"));
                return;
            }
            // 校验是否有修改
            boolean isChange = false;
            JSONObject oldName = (JSONObject) this.getView().getFormShowParameter().getCustomParam("infogroupname");
            // When no original name was passed in, the unchanged check is skipped and any
            // non-empty name is accepted.
            if (oldName != null) {
                // The GLang entry is skipped, and null new values never count as a change. The
                // comparison ignores case, so "Abc" against "abc" counts as unchanged.
                for (Map.Entry<String, String> entry : newName.entrySet()) {
                    if ("GLang".equals(entry.getKey())) {
                        continue;
                    }
                    if (entry.getValue() != null && !entry.getValue().equalsIgnoreCase(oldName.getString(entry.getKey()))){
                        isChange = true;
                        break;
                    }
                }
                if (!isChange) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请确认修改信息组名称？", "InfoGroupNamePopPlugin_0", "sihc-soebs-formplugin"));
                    return;
                }
            }
            // The whole locale string, every language included, is serialized for the parent.
            this.getView().returnDataToParent(JSON.toJSONString(newName));
            this.getView().close();
        }
    }
}
