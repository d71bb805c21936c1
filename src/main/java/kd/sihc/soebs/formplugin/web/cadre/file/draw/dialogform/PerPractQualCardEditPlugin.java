/*
 * Edit dialog for a practice-qualification record stored in entity "hrpi_perpractqual". In EDIT or
 * VIEW status it loads the stored values and attachments before binding. Uploaded and removed
 * attachments are kept as JSON in the page cache under the upload callback key, "removeUid" and
 * "attachmentpanelap_std", and "isAttachChanged" marks any change. Date rules are checked twice:
 * in propertyChanged as tips only, and in validateDate, which must pass before btnsave adds or
 * updates the record through the base-class helpers chosen by the "cus_status" custom parameter.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.dialogform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.field.DateEdit;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.HspmDateUtils;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractFormDrawEdit;

/**
 * @description:业务资格编辑页
 */

public class PerPractQualCardEditPlugin extends AbstractFormDrawEdit {
    /**
     * Handles only the first entry of the event's URLs. Its uid is added to the JSON set cached
     * under "removeUid", which grows across calls. The list cached under the callback key is then
     * filtered to drop entries with that uid and stored under "attachmentpanelap_std". Example:
     * cached uids [a, b], remove b: "removeUid" gains b and the stored list is [a].
     */
    public void remove(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        Map<String, Object> attachment = (Map<String, Object>) attachs[0];
        Object removeUid = attachment.get("uid");
        String removeUidString = (String) this.getPageCache().get("removeUid");
        Set<String> removeUidSet = new HashSet<>(attachs.length);
        // A set is restored only when an earlier remove cached one; otherwise the new empty set is
        // used.
        if (!HRStringUtils.isEmpty(removeUidString)) {
            removeUidSet = (Set<String>) SerializationUtils.fromJsonString(removeUidString, Set.class);
        }
        removeUidSet.add(removeUid.toString());
        String attachJsonString = this.getPageCache().get(evt.getCallbackKey());
        this.getPageCache().put("removeUid", SerializationUtils.toJsonString(removeUidSet));
        List<Map<String, Object>> attachments = (List<Map<String, Object>>) SerializationUtils.fromJsonString(attachJsonString, List.class);
        List<Map<String, Object>> saveAttachments = attachments
                .stream()
                .filter(attach -> !attach.get("uid").equals(removeUid))
                .collect(Collectors.toList());
        this.getPageCache().put("attachmentpanelap_std", SerializationUtils.toJsonString(saveAttachments));
        this.getPageCache().put("isAttachChanged", "1");
    }

    /**
     * Appends every entry of the event to the list cached under the callback key, or starts a new
     * list when nothing is cached. Example: two cached entries plus one upload gives three cached
     * entries.
     */
    @Override
    public void upload(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        List<Map<String, Object>> attachments = new ArrayList<>(attachs.length);
        String callbackKey = evt.getCallbackKey();
        String attachJsonString = this.getPageCache().get(callbackKey);
        if (!HRStringUtils.isEmpty(attachJsonString)) {
            attachments = (List<Map<String, Object>>) SerializationUtils.fromJsonString(attachJsonString, List.class);
        }
        // The lambda below needs an effectively final reference, so the possibly reassigned list
        // is copied here.
        List<Map<String, Object>> finalAttachments = attachments;
        Arrays.stream(attachs)
                .map((attObj) -> ((Map<String, Object>) attObj))
                .forEach((attachment) -> finalAttachments.add(attachment));
        this.getPageCache().put(callbackKey, SerializationUtils.toJsonString(finalAttachments));
        this.getPageCache().put("isAttachChanged", "1");
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Without this registration, click would not be called for the save button.
        this.addClickListeners(new String[]{"btnsave"});
    }

    /**
     * The registration-date picker is limited to one day before now. The data-changed flag is
     * reset so that values loaded from the database do not count as user edits.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if (OperationStatus.EDIT.equals(formShowParameter.getStatus()) || OperationStatus.VIEW.equals(formShowParameter.getStatus())) {
            setValueFromDb(formShowParameter, "hrpi_perpractqual",null);
            setAttachment("hrpi_perpractqual", "attachmentpanelap_std");
        }
        if (isFieldExist("registratedate")) {
            DateEdit date = (DateEdit) getControl("registratedate");
            date.setMaxDate(HRDateTimeUtils.addDay(new Date(), -1L));
        }
        getModel().setDataChanged(false);
    }

    /**
     * Acts only on btnsave and saves only when validateDate passes. "cus_addnew" inserts and
     * "cus_edit" updates; any other cus_status saves nothing.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String status = (String)formShowParameter.getCustomParam("cus_status");
        Control source = (Control)evt.getSource();
        if(HRStringUtils.equals("btnsave", source.getKey())){
            if (!validateDate()) {
                return;
            }
            if("cus_addnew".equals(status)){
                DynamicObject dataEntity = this.getModel().getDataEntity();
                Map<String, Object> result = addAttachData("hrpi_perpractqual", this.getView(), dataEntity, true);
                if ((Boolean)result.get("success")) {
                    // The new record id is the first element of "ids" in the first entry of the
                    // result's "data" list.
                    Long newInsertSkillId = ((List<Long>)((List<HashMap<String,Object>>)result.get("data")).get(0).get("ids")).get(0);
                    successAfterSave(newInsertSkillId, result, "attachmentpanelap_std", "hrpi_perpractqual");
                }
            }else if("cus_edit".equals(status)){
                Map<String, Object> result = updateAttachData("hrpi_perpractqual", this.getView(), true, null);
                if ((Boolean)result.get("success")) {
                    // An update reuses the record id passed in as the "pkid" custom parameter.
                    Object pkId =  this.getView().getFormShowParameter().getCustomParam("pkid");
                    successAfterSave(pkId, result, "attachmentpanelap_std", "hrpi_perpractqual");
                }
            }
        }
    }

    /**
     * Reads only the first entry of the change set and skips every check when the new value is
     * null. A failed rule only shows a tip. The value is kept, and saving is still blocked later
     * by validateDate.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String fieldKey = propertyChangedArgs.getProperty().getName();
        Object newValue = propertyChangedArgs.getChangeSet()[0].getNewValue();
        if (newValue == null) {
            return;
        }
        switch (fieldKey) {
            case "gettime": {
                // Equal counts as a failure: gettime must be strictly before the value
                // HspmDateUtils.getMidnight returns.
                if (!((Date) newValue).before(HspmDateUtils.getMidnight())) {
                    cacheTipTime();
                    this.getView().showTipNotification(ResManager.loadKDString("获取日期应早于当前日期。", "PerPractQualCardEditPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                }
                break;
            }
            case "registratedate":
            case "enddate": {
                // The changed value is paired with the other field's current value. The check runs
                // only when both are set, and equal dates fail.
                Date startDate = null, endDate = null;
                if ("registratedate".equals(fieldKey)) {
                    endDate = getDateIfExist("enddate");
                    startDate = (Date) newValue;
                } else if ("enddate".equals(fieldKey)) {
                    startDate = getDateIfExist("registratedate");
                    endDate = (Date) newValue;
                }
                if ((startDate != null && endDate != null) && !startDate.before(endDate)) {
                    cacheTipTime();
                    this.getView().showTipNotification(ResManager.loadKDString("聘任或注册日期应早于聘任终止日期。", "PerPractQualCardEditPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                }
                break;
            }
            default:
        }
    }

    /**
     * Applies the same rules as propertyChanged: gettime first, then registration before end date.
     * Returns false at the first failure. The tip is shown only when checkTipTime returns true,
     * but a failure blocks saving either way.
     */
    private boolean validateDate() {
        boolean isTip = checkTipTime();
        Date getTime = getDateIfExist("gettime");
        if (getTime != null && !getTime.before(HspmDateUtils.getMidnight())){
            if (isTip) {
                this.getView().showTipNotification(ResManager.loadKDString("获取日期应早于当前日期。", "PerPractQualCardEditPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            }
            return false;
        }
        Date startDate = getDateIfExist("registratedate");
        Date endDate = getDateIfExist("enddate");
        if ((startDate != null && endDate != null) && !startDate.before(endDate)){
            if (isTip) {
                this.getView().showTipNotification(ResManager.loadKDString("聘任或注册日期应早于聘任终止日期。", "PerPractQualCardEditPlugin_1", "sihc-soebs-formplugin", new Object[0]));
            }
            return false;
        }
        return true;
    }
}
