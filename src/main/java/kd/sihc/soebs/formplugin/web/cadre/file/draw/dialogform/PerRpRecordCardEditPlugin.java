/*
 * Edit dialog for a reward/punishment record of entity "hrpi_perrprecord". When opened in edit or
 * view status it loads the stored values and attachments. Uploads and removals are kept in the
 * page cache: the attachment list sits under the callback key, removed uids gather under
 * "removeUid", and "isAttachChanged" is set to "1". On save the reward date is checked first. The
 * custom parameter "cus_status", not the form status, then picks between the add and update paths.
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
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.HspmDateUtils;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractFormDrawEdit;

/**
 * description:奖惩档案通用子集编辑界面
 *
 */
public class PerRpRecordCardEditPlugin extends AbstractFormDrawEdit {

    /**
     * Field key shared by the save check in click and the case label in propertyChanged, so both
     * always test the same field.
     */
    private static final String REWARD_DATE = "rewarddate";

    /**
     * Only the first entry of getUrls is read; its "uid" is added to the removal set and dropped
     * from the list cached under the callback key.
     */
    public void remove(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        Map<String, Object> map1 = (Map<String, Object>) attachs[0];
        Object uid = map1.get("uid");
        String uidStrings = this.getPageCache().get("removeUid");
        // The set starts empty and is replaced by the cached JSON set when one exists, so removals
        // build up across calls; with ["a"] cached, removing "b" stores ["a","b"].
        Set<String> uidSet = new HashSet<>(attachs.length);
        if (!HRStringUtils.isEmpty(uidStrings)) {
            uidSet = (Set<String>) SerializationUtils.fromJsonString(uidStrings, Set.class);
        }
        uidSet.add(uid.toString());
        String currentUid = evt.getCallbackKey();
        String attachmentsStr = this.getPageCache().get(currentUid);
        // The removal set is written back before the list is filtered, so the uid is recorded even
        // if the later steps fail.
        this.getPageCache().put("removeUid", SerializationUtils.toJsonString(uidSet));
        List<Map<String, Object>> attachmentsList = (List)SerializationUtils.fromJsonString(attachmentsStr, List.class);
        // Entries are kept only when their "uid" is not equal to the removed uid, compared with
        // equals on the raw cached object.
        List<Map<String, Object>> attrList = attachmentsList.stream().filter((map) -> !map.get("uid").equals(uid)).collect(Collectors.toList());
        // The filtered list is stored under the fixed key "attachmentpanelap_std", not under the
        // callback key read above.
        this.getPageCache().put("attachmentpanelap_std", SerializationUtils.toJsonString(attrList));
        this.getPageCache().put("isAttachChanged", "1");
    }

    @Override
    public void upload(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        // New list sized to the upload count, used only when nothing is cached yet under this
        // callback key.
        List<Map<String, Object>> attrbuteMapList = new ArrayList<>(attachs.length);
        String key = evt.getCallbackKey();
        String attachmentsStr = this.getPageCache().get(key);
        if (!HRStringUtils.isEmpty(attachmentsStr)) {
            attrbuteMapList = (List<Map<String, Object>>) SerializationUtils.fromJsonString(attachmentsStr, List.class);
        }
        // Effectively final alias so the lambda can append to the list chosen above.
        List<Map<String, Object>> finalAttachmentFromInfo = attrbuteMapList;
        // Appends each uploaded map after the cached ones; with 2 cached and 1 uploaded, 3 entries
        // are stored back under the same key.
        Arrays.stream(attachs).map((attach) -> (Map<String, Object>) attach).forEach((map) -> {
            finalAttachmentFromInfo.add(map);
        });
        this.getPageCache().put(key, SerializationUtils.toJsonString(attrbuteMapList));
        this.getPageCache().put("isAttachChanged", "1");
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registers the save button so that click receives its events.
        addClickListeners("btnsave");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Stored values and attachments load only in edit or view status, so a new record opens
        // blank.
        if (OperationStatus.EDIT.equals(formShowParameter.getStatus()) || OperationStatus.VIEW.equals(formShowParameter.getStatus())) {// 编辑查看
            setValueFromDb(formShowParameter, "hrpi_perrprecord", null);
            setAttachment("hrpi_perrprecord", "attachmentpanelap_std");
        }
        // Clears the dirty flag so values set during loading do not count as user edits.
        getModel().setDataChanged(false);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String status = (String) formShowParameter.getCustomParam("cus_status");
        Control source = (Control) evt.getSource();

        if (HRStringUtils.equals("btnsave",source.getKey())){
            Date rewardDate = getDateIfExist(REWARD_DATE);
            // A reward date later than HspmDateUtils.getLastSecond() blocks the save.
            if (rewardDate != null && rewardDate.after(HspmDateUtils.getLastSecond())){
                // The tip shows only when checkTipTime() returns true, but the return below runs
                // either way, so the save is still skipped.
                if (checkTipTime()){
                    //若奖惩日期>当前日期，则给出提示 奖惩日期应早于当前日期。
                    getView().showTipNotification(ResManager.loadKDString("奖惩日期应早于当前日期。","PerRpRecordCardEditPlugin_0","sihc-soebs-formplugin",new Object[0]));
                }
                return;
            }
            //新增对附件的处理
            if ("cus_addnew".equals(status)) {
                DynamicObject dataEntity = getModel().getDataEntity();
                // Add path: the record and its attachments are saved through addAttachData, and
                // the result map carries "success" and "data".
                Map<String, Object> result = addAttachData("hrpi_perrprecord", getView(), dataEntity, true);
                if ((boolean)result.get("success")) {
                    // 获取新插入的id
                    Long newInsertSkillId = (Long)((List)((List<HashMap>)result.get("data")).get(0).get("ids")).get(0);
                    successAfterSave(newInsertSkillId, result,"attachmentpanelap_std", "hrpi_perrprecord");
                }
                // 修改时对附件的处理
            } else if ("cus_edit".equals(status)) {
                // Edit path: the id passed on is the "pkid" custom parameter, since the record
                // already exists.
                Map<String, Object> result = updateAttachData("hrpi_perrprecord", getView(), true,null);
                if ((boolean)result.get("success")) {
                    Object pkId = getView().getFormShowParameter().getCustomParam("pkid");
                    successAfterSave(pkId, result,"attachmentpanelap_std", "hrpi_perrprecord");
                }
            }
        }
    }

    /**
     * 属性变化时校验奖惩日期
     *
     * @param propertyChangedArgs 属性变化事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String fieldKey= propertyChangedArgs.getProperty().getName();
        // Only the first entry of the change set is read.
        Object newValue = propertyChangedArgs.getChangeSet()[0].getNewValue();
        switch (fieldKey){
            //当"奖惩日期"改变后，若奖惩日期>当前日期，则给出提示 奖惩日期应早于当前日期。
            case REWARD_DATE:
                if (newValue != null && ((Date)newValue).after(HspmDateUtils.getLastSecond())) {
                    // cacheTipTime runs before the notice is shown, and the save path checks it
                    // later through checkTipTime.
                    cacheTipTime();
                    getView().showTipNotification(ResManager.loadKDString("奖惩日期应早于当前日期。",
                            "PerRpRecordCardEditPlugin_0","sihc-soebs-formplugin",new Object[0]));
                }
                break;
            default:
                break;
        }
    }
}
