/*
 * Loads stored values and both attachment panels into the form from the mapped form when it opens
 * in edit or view status. Each upload event adds the uploaded files to a JSON list kept in the
 * page cache under the upload's callback key.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.UploadEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractFormDrawEdit;

/**
 * 转正定级审批 - 表单插件
 */
public class CadreProbationEditPlugin extends AbstractFormDrawEdit {

    /**
     * 根据mapping关系查询并自动赋值至相应字段
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Only edit and view status load stored values; any other status keeps the form's
        // defaults.
        if(OperationStatus.EDIT.equals(status)||OperationStatus.VIEW.equals(status)){
            this.setValueFromDb(formShowParameter,this.getMappingFormId(),null);
            this.setAttachment(this.getMappingFormId(),"attachmentpanelap_std");
            this.setAttachment(this.getMappingFormId(),"attachmentpanelap_reg");
        }
        // Clearing the changed flag keeps the values just loaded from counting as unsaved changes.
        this.getModel().setDataChanged(false);
    }

    //映射表单标识
    private String getMappingFormId() {
        return ParamAnalysisUtil.getMappingFormId(ParamAnalysisUtil.getParams(this.getView().getFormShowParameter()));
    }

    /**
     * 处理附件上传事件
     */
    @Override
    public void upload(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        List<Map<String,Object>> attachments = new ArrayList<>(attachs.length);
        String callbackKey = evt.getCallbackKey();
        // Files from earlier uploads under the same callback key are read back, so the list grows
        // across events.
        String attachJsonString = this.getPageCache().get(callbackKey);
        if (!HRStringUtils.isEmpty(attachJsonString)) {
            // With nothing cached yet, the empty list built from the URL count is used instead.
            attachments = SerializationUtils.fromJsonString(attachJsonString, List.class);
        }
        List<Map<String, Object>> finalAttachments = attachments;
        // With two files cached and one more uploaded, the list written back holds three entries.
        Arrays.stream(attachs).map(attObj -> (Map<String, Object>) attObj).forEach(attachment -> finalAttachments.add(attachment));
        getPageCache().put(callbackKey, SerializationUtils.toJsonString(finalAttachments));
        // The flag "isAttachChanged" is set to "1" after every upload event.
        this.getPageCache().put("isAttachChanged", "1");
    }
}
