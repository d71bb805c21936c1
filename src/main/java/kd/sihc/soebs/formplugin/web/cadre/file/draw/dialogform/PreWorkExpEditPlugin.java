/*
 * Edit dialog for a work-experience record held before appointment, entity "hrpi_preworkexp". Edit
 * and view status load stored values and attachments. Save validates the start and end dates, then
 * updates or adds according to the form's OperationStatus. It then runs successAfterSave and
 * closes the view with the result. Uploads, removals and date changes go to the base class
 * defaults.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.dialogform;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractFormDrawEdit;

/**
 * @Description 任职前经历
 */
public class PreWorkExpEditPlugin extends AbstractFormDrawEdit {
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Only edit or view status loads the stored record; add-new starts empty.
        if (OperationStatus.EDIT.equals(status) || OperationStatus.VIEW.equals(status)) {// 编辑查看
            setValueFromDb(formShowParameter, "hrpi_preworkexp", null);
            setAttachment("hrpi_preworkexp", "attachmentpanelap_std");
        }
        // Resets the dirty flag after loading so the loaded values are not seen as changes.
        getModel().setDataChanged(false);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addClickListeners("btnsave");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if ("btnsave".equals(key)) {
            // If validateStartEndDate returns false, the save stops before any data is written.
            boolean flag = validateStartEndDate();
            if (!flag) {
                return;
            }
            // Starts as an empty map, so a status other than edit or add-new passes an empty
            // result to the steps below.
            Map<String, Object> resultMap = new HashMap<>(16);
            if (OperationStatus.EDIT.equals(status)) {
                resultMap = updateAttachData("hrpi_preworkexp", getView(), false, null);
            } else if (OperationStatus.ADDNEW.equals(status)) {
                resultMap = addAttachData("hrpi_preworkexp",
                    getView(), getModel().getDataEntity(), false);
            }
            // The "pkid" custom parameter is passed in both the add and the edit branch.
            Object pkId = getView().getFormShowParameter().getCustomParam("pkid");
            successAfterSave(pkId, resultMap,"attachmentpanelap_std", "hrpi_preworkexp");//成功保存后的操作
            // The view is closed with the result map and the parent view on every save that passes
            // date validation.
            AttacheHandlerService.getInstance().closeView(getView(), resultMap, getView().getParentView());//关闭页面
        }
    }

    /**
     * 附件删除事件
     *
     * @param evt 删除事件
     */
    public void remove(UploadEvent evt) {
        this.defaultRemoveAttachment(evt);
    }
    /**
     * 附件上传事件
     *
     * @param evt 上传事件
     */
    @Override
    public void upload(UploadEvent evt) {
        this.defaultUploadAttachment(evt);
    }
    /**
     * 日期字段变化时的处理
     *
     * @param propertyChangedArgs 属性变化事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        dateChanged(propertyChangedArgs);
    }

    @Override
    protected Map<String, Object> diffDialogOrForm() {
        Map<String, Object> diffMap = super.diffDialogOrForm();
        // Adds the attachment panel key, mapped to itself, to the base diff map so the panel is
        // part of the compared fields.
        diffMap.put("attachmentpanelap_std", "attachmentpanelap_std");
        return diffMap;
    }
}
