/*
 * Writes template-variable names onto label controls of the template management form and can blank
 * them again. The label key is a scene-dependent prefix plus the variable's fieldname, and both
 * methods go through setText, which replaces a control's text metadata.
 */
package kd.sihc.soebs.business.application.service.tempmanage;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.TempManageConstants;

/**
 * 模板管理页面的变量标签：公示场景为 labelpub_字段，发文场景为 labelmes_字段，文字为变量名
 */
public class TempManageApplicationService {

    private static final TempManageApplicationService INSTANCE = new TempManageApplicationService();

    public static TempManageApplicationService getInstance() {
        return INSTANCE;
    }

    public void updateTempVariablesLabel(IFormView view, DynamicObject useScene) {
        // Only the publicity scene id gets labelpub_; every other scene id, not only the
        // out-message scene, gets labelmes_.
        String prefix = TempManageConstants.PUBLICITY_KEY.equals(useScene.getLong("id")) ? "labelpub_" : "labelmes_";
        for (DynamicObject variable : ServiceFactory.getService(TempManageQueryService.class).getTempVariables(useScene.getLong("id"))) {
            setText(view, prefix + variable.getString("fieldname"), variable.getString("name"));
        }
    }

    public void clearTempVariablesLabelData(IFormView view) {
        TempManageQueryService queryService = ServiceFactory.getService(TempManageQueryService.class);
        // Both known scenes are cleared, whichever scene the form currently shows, so labels left
        // from either scene become empty.
        for (Long scene : new Long[]{TempManageConstants.PUBLICITY_KEY, TempManageConstants.OUTMESSAGE_KEY}) {
            String prefix = TempManageConstants.PUBLICITY_KEY.equals(scene) ? "labelpub_" : "labelmes_";
            for (DynamicObject variable : queryService.getTempVariables(scene)) {
                setText(view, prefix + variable.getString("fieldname"), "");
            }
        }
    }

    private void setText(IFormView view, String key, String text) {
        // Only the text property is sent, wrapped as a LocaleString, so other metadata of the
        // control is not part of the update.
        Map<String, Object> props = new HashMap<>(1);
        props.put("text", new LocaleString(text));
        view.updateControlMetadata(key, props);
    }
}
