/*
 * Edits one soecs_permatrepver record in a dialog built on AbstractFormDrawEdit. When opened in
 * edit or view status, beforeBindData loads the stored values and attachment list and then clears
 * the changed flag, so the loaded values do not count as edits. A btnsave click picks the add or
 * update path from the cus_status custom parameter and calls successAfterSave with the record id
 * when the result reports success. It closes the dialog to its parent view either way. Attachment
 * upload and remove go to the inherited default handlers.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.dialogform;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractFormDrawEdit;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <p>表单插件:soecs_permatrepver 信息编辑
 */
public class PerMatRepVerDrawPlugin extends AbstractFormDrawEdit {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registers btnsave after the base registration so that click receives its events.
        addClickListeners("btnsave");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // A new record skips loading; only edit and view status read the stored values and
        // attachments.
        if (OperationStatus.EDIT.equals(status) || OperationStatus.VIEW.equals(status)) {
            setValueFromDb(formShowParameter, "soecs_permatrepver", null);
            setAttachment("soecs_permatrepver", "attachmentpanelap_std");
        }

// 重置值改变状态
        this.getModel().setDataChanged(false);
    }

    @Override
    public void click(EventObject evt) {
        //新增、编辑保存，修改临时附件信息到固定附件界面
        super.click(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // cus_addnew selects the add path and cus_edit the update path; any other value leaves the
        // click with nothing saved.
        String status = formShowParameter.getCustomParam("cus_status");
        Control source = (Control) evt.getSource();

        if (HRStringUtils.equals("btnsave", source.getKey())) {

            //新增
            if ("cus_addnew".equals(status)) {
                DynamicObject dataEntity = getModel().getDataEntity();
                Map<String, Object> result = this.addAttachData("soecs_permatrepver", this.getView(),
                        dataEntity, false);
                // On success the first id in the first data entry's ids list becomes the record
                // id: data [{ids: [7]}] hands 7 to successAfterSave.
                if ((boolean) result.get("success")) {
                    if (!CollectionUtils.sizeIsEmpty(result)) {
                        List<HashMap<String, List<Long>>> data = (List<HashMap<String, List<Long>>>) result.get("data");
                        List<Long> longs = data.get(0).get("ids");
                        if (!CollectionUtils.sizeIsEmpty(longs)) {
                            Long newInsertSkillId = longs.get(0);
                            successAfterSave(newInsertSkillId, result, "attachmentpanelap_std", "soecs_permatrepver");

                        }
                    }
                }
                // The dialog is closed with the result even when the add failed.
                AttacheHandlerService.getInstance().closeView(this.getView(),result,this.getView().getParentView());
                //编辑
            } else if ("cus_edit".equals(status)) {

                Map<String, Object> result = this.updateAttachData("soecs_permatrepver", this.getView(),
                        false, null);
                //执行成功后的处理
                if ((boolean) result.get("success")) {
                    // The edit path takes its record key from the pkid custom parameter.
                    Object pkId = this.getView().getFormShowParameter().getCustomParam("pkid");
                    this.successAfterSave(pkId, result, "attachmentpanelap_std", "soecs_permatrepver");
                }
                AttacheHandlerService.getInstance().closeView(this.getView(), result, this.getView().getParentView());
            }
        }
    }


    public void remove(UploadEvent evt) {
        // Removal is delegated to the inherited default handler, the same way upload is.
        this.defaultRemoveAttachment(evt);
    }

    @Override
    public void upload(UploadEvent evt) {
        this.defaultUploadAttachment(evt);
    }

    /***
     * 动态表单元数据配置id与对应模型的附件面板映射
     */
    @Override
    protected Map<String, Object> diffDialogOrForm() {
        Map<String, Object> diffMap = super.diffDialogOrForm();
        // Adds to the inherited map an entry that maps the panel key attachmentpanelap_std to
        // itself.
        diffMap.put("attachmentpanelap_std", "attachmentpanelap_std");
        return diffMap;
    }

    @Override
    protected void drawMainFlex (List<Map<String, Object>> groups, FlexPanelAp flexPanelAp, Map<String, Object> tabList, IFormView view){

        super.drawMainFlex(groups,flexPanelAp,tabList,view);
        String key = flexPanelAp.getKey();
        // Only the panel keyed container becomes a non-wrapping column whose children stretch
        // across its width.
        if ("container".equals(key)){
            flexPanelAp.setDirection("column");
            flexPanelAp.setWrap(false);
            flexPanelAp.setAlignItems("stretch");
        }
    }

}
