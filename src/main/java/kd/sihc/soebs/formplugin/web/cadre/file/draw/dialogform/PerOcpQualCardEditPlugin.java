/*
 * Edits one hrpi_perocpqual record in a dialog built on AbstractFormDrawEdit, keeping the
 * attachment list as JSON in the page cache until save. upload and remove rewrite that cached list
 * and set isAttachChanged; remove also collects removed uids under removeUid. propertyChanged
 * checks gettime, expirationdate, registratedate and enddate against each other and against
 * HspmDateUtils reference times, and it only shows tips. On btnsave, validateDate repeats most of
 * these checks and stops the save at the first failure. After that, cus_status picks the add or
 * update path, and successAfterSave runs only when the result reports success.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.BusinessUtils;
import kd.sdk.hr.hspm.common.utils.HspmDateUtils;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractFormDrawEdit;

/**
 * 任职资格卡片编辑
 */
public class PerOcpQualCardEditPlugin extends AbstractFormDrawEdit {
    /**
     * Used only to log the result of the add path.
     */
    private static final Log LOGGER = LogFactory.getLog(PerOcpQualCardEditPlugin.class);

    public void remove(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        // Only the first entry of the event's URL list is removed; each entry is a map whose uid
        // identifies the attachment.
        Map<String, Object> attachment = (Map<String, Object>) attachs[0];
        Object removeUid = attachment.get("uid");
        String removeUidString = (String) this.getPageCache().get("removeUid");
        Set<String> removeUidSet = new HashSet<>(attachs.length);
        if (!HRStringUtils.isEmpty(removeUidString)){
            // The set starts empty and is replaced by the cached JSON set when one exists, so uids
            // from earlier removals on the same page are kept.
            removeUidSet = SerializationUtils.fromJsonString(removeUidString, Set.class);
        }
        removeUidSet.add(removeUid.toString());
        String attachJsonString = (String) this.getPageCache().get(evt.getCallbackKey());
        //更新已删除的附件
        this.getPageCache().put("removeUid", SerializationUtils.toJsonString(removeUidSet));
        // Reads the list cached under the event's callback key and drops entries whose uid equals
        // the removed uid: cached uids [a, b] with b removed leaves [a].
        List<Map<String, Object>> attachments = SerializationUtils.fromJsonString(attachJsonString, List.class);
        List<Map<String, Object>> saveAttachments = attachments.stream()
                .filter(attach -> !attach.get("uid").equals(removeUid))
                .collect(Collectors.toList());
        // The filtered list is stored under the key attachmentpanelap_std, and isAttachChanged is
        // set to 1.
        this.getPageCache().put("attachmentpanelap_std", SerializationUtils.toJsonString(saveAttachments));
        this.getPageCache().put("isAttachChanged", "1");
    }

    @Override
    public void upload(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        List<Map<String, Object>> attachments = new ArrayList<>(attachs.length);
        String callbackKey = evt.getCallbackKey();
        String attachJsonString = (String) this.getPageCache().get(callbackKey);
        // A missing or empty cache entry starts a new list. Otherwise the new entries are appended
        // to the cached ones: two cached plus one uploaded stores three under the same callback
        // key.
        if (!HRStringUtils.isEmpty(attachJsonString)){
            attachments = SerializationUtils.fromJsonString(attachJsonString, List.class);
        }
        // The lambda needs an effectively final reference, hence this copy of attachments.
        List<Map<String, Object>> finalAttachments = attachments;
        Arrays.stream(attachs).map(attObj -> (Map<String, Object>)attObj).forEach(attachment -> finalAttachments.add(attachment));
        this.getPageCache().put(callbackKey, SerializationUtils.toJsonString(finalAttachments));
        this.getPageCache().put("isAttachChanged", "1");
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addClickListeners("btnsave");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (OperationStatus.EDIT.equals(formShowParameter.getStatus()) || OperationStatus.VIEW.equals(formShowParameter.getStatus())) {
            setValueFromDb(formShowParameter,"hrpi_perocpqual", null);
            setAttachment("hrpi_perocpqual", "attachmentpanelap_std");
        }
        // Applies the isnofixedterm rule to expirationdate once at binding; the last argument is
        // true here and false in propertyChanged.
        BusinessUtils.dateChangedAfterSelected(this.getView(), "isnofixedterm", "expirationdate", true);

        // 重置值改变状态
        this.getModel().setDataChanged(false);
    }

    @Override
    public void click(EventObject evt) {
        //新增、编辑保存，修改临时附件信息到固定附件界面
        super.click(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // cus_addnew selects the add path and cus_edit the update path; any other value saves
        // nothing.
        String status = formShowParameter.getCustomParam("cus_status");
        Control source = (Control) evt.getSource();

        if (HRStringUtils.equals("btnsave", source.getKey())) {
            //校验日期
            if (!validateDate()) {return;}

            //新增
            if ("cus_addnew".equals(status)) {
                DynamicObject dataEntity = getModel().getDataEntity();
                Map<String, Object> result = this.addAttachData("hrpi_perocpqual", this.getView(), dataEntity,true);
                LOGGER.info("PerOcpQualCardEditPluginResult=={}",result);
                if ((boolean) result.get("success")) {
                    List<HashMap<String, List<Long>>> data = (List<HashMap<String, List<Long>>>) result.get("data");
                    List<Long> longs = data.get(0).get("ids");
                    // On success the first id of data[0].ids is used as the new record id. Neither
                    // path closes the dialog.
                    Long newInsertSkillId = longs.get(0);
                    successAfterSave(newInsertSkillId, result, "attachmentpanelap_std", "hrpi_perocpqual");
                }
                //编辑
            } else if ("cus_edit".equals(status)) {

                // The edit path takes its record key from the pkid custom parameter.
                Map<String, Object> result = this.updateAttachData("hrpi_perocpqual", this.getView(), true, null);
                //执行成功后的处理
                if ((boolean) result.get("success")) {
                    Object pkId = this.getView().getFormShowParameter().getCustomParam("pkid");
                    this.successAfterSave(pkId, result, "attachmentpanelap_std", "hrpi_perocpqual");
                }
            }
        }
    }

    /**
     * 1、证书获得日期如果大于等于当前日期，提示：证书获得日期应早于当前日期。
     * 2、证书获得日期如果小于等于聘任或注册日期，提示：证书获得日期应晚于聘任或注册日期。
     * 3、证书有效期如果小于等于当前日期，提示：证书有效期应晚于当前日期。
     * 4、聘任或注册日期如果大于等于聘任终止日期，提示：聘任或注册日期应早于聘任终止日期；否则如果大于当前日期，提示：聘任或注册日期应早于当前日期。
     * 5、聘任或注册日期如果大于等于证书获得日期，提示：聘任或注册日期应早于证书获得日期。
     * 6、聘任终止日期如果小于等于聘任或注册日期，提示：聘任或注册日期应早于聘任终止日期。
     * 7、无固定期限变更时联动证书有效期。
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String fieldKey = propertyChangedArgs.getProperty().getName();
        // Only the first change-set entry is read. A cleared field gives null and returns before
        // any check, so emptying a date never shows a tip.
        Object newValue = propertyChangedArgs.getChangeSet()[0].getNewValue();
        if (newValue == null) {
            return;
        }
        switch (fieldKey) {
            case "gettime":
                Date date = (Date) newValue;
                // gettime must be strictly before HspmDateUtils.getMidnight(); a value equal to it
                // shows the tip. The registratedate comparison below runs independently, so both
                // tips can appear for one change.
                if (!date.before(HspmDateUtils.getMidnight())) {
                    cacheTipTime();
                    this.getView().showTipNotification(ResManager.loadKDString("证书获得日期应早于当前日期。", "PerOcpQualCardEditPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                }
                Date sDate = getDateIfExist("registratedate");
                // Fails when gettime is on or before registratedate, including equal dates.
                if (sDate != null && !((Date) newValue).after(sDate)) {
                    cacheTipTime();
                    this.getView().showTipNotification(ResManager.loadKDString("证书获得日期应晚于聘任或注册日期。", "PerOcpQualCardEditPlugin_5", "sihc-soebs-formplugin", new Object[0]));
                }
                break;
            case "expirationdate":
                // expirationdate must be strictly after HspmDateUtils.getLastSecond(); an equal
                // value shows the tip too.
                if (!((Date) newValue).after(HspmDateUtils.getLastSecond())) {
                    cacheTipTime();
                    this.getView().showTipNotification(ResManager.loadKDString("证书有效期应晚于当前日期。", "PerOcpQualCardEditPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                }
                break;
            case "registratedate":
                Date endDate = getDateIfExist("enddate");
                // The enddate comparison takes precedence: when it fails, the check against
                // getMidnight is skipped.
                if (endDate != null && !((Date) newValue).before(endDate)) {
                    cacheTipTime();
                    this.getView().showTipNotification(ResManager.loadKDString("聘任或注册日期应早于聘任终止日期。", "PerOcpQualCardEditPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                } else if (((Date) newValue).after(HspmDateUtils.getMidnight())) {
                    cacheTipTime();
                    this.getView().showTipNotification(ResManager.loadKDString("聘任或注册日期应早于当前日期。", "PerOcpQualCardEditPlugin_3", "sihc-soebs-formplugin", new Object[0]));
                }
                Date getDate = getDateIfExist("gettime");
                // Runs whatever the previous branch decided, whenever gettime is set.
                if (getDate != null && !((Date) newValue).before(getDate)) {
                    cacheTipTime();
                    this.getView().showTipNotification(ResManager.loadKDString("聘任或注册日期应早于证书获得日期。", "PerOcpQualCardEditPlugin_4", "sihc-soebs-formplugin", new Object[0]));
                }
                break;
            case "enddate":
                Date startDate = getDateIfExist("registratedate");
                // Fails when registratedate is on or after the new end date: both set to the same
                // day shows the tip.
                if (startDate != null && !startDate.before((Date) newValue)) {
                    cacheTipTime();
                    this.getView().showTipNotification(ResManager.loadKDString("聘任或注册日期应早于聘任终止日期。", "PerOcpQualCardEditPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                }
                break;
            case "isnofixedterm":
                // Re-applies the isnofixedterm rule to expirationdate on every change of the flag.
                BusinessUtils.dateChangedAfterSelected(this.getView(), "isnofixedterm", "expirationdate", false);
                break;
            default:
                break;
        }
    }

    /**
     * 校验日期逻辑
     */
    private boolean validateDate() {
        // isTip only decides whether a tip is shown; a failing check returns false whether or not
        // the tip appears.
        boolean isTip = checkTipTime();
        // 1、证书获得日期如果大于等于当前日期，提示：证书获得日期应早于当前日期。
        Date getTime = getDateIfExist("gettime");
        // Checks run in a fixed order and return at the first failure, so at most one tip is
        // shown. A date that is not set skips its checks.
        if (getTime != null && !getTime.before(HspmDateUtils.getMidnight())) {
            if (isTip){
                this.getView().showTipNotification(ResManager.loadKDString("证书获得日期应早于当前日期。", "PerOcpQualCardEditPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            }
            return false;
        }
        // 2、证书有效期如果小于等于当前日期，提示：证书有效期应晚于当前日期。
        Date expirationDate = getDateIfExist("expirationdate");
        // Same bound as in propertyChanged: the date must be strictly after
        // HspmDateUtils.getLastSecond().
        if (expirationDate != null && !expirationDate.after(HspmDateUtils.getLastSecond())) {
            if (isTip){
                this.getView().showTipNotification(ResManager.loadKDString("证书有效期应晚于当前日期。", "PerOcpQualCardEditPlugin_1", "sihc-soebs-formplugin", new Object[0]));
            }
            return false;
        }
        // 3、聘任或注册日期如果大于等于聘任终止日期，提示：聘任或注册日期应早于聘任终止日期。
        Date startDate = getDateIfExist("registratedate");
        Date endDate = getDateIfExist("enddate");
        // Both dates must be set; equal start and end dates fail.
        if (startDate != null && endDate != null && !startDate.before(endDate)) {
            if (isTip){
                this.getView().showTipNotification(ResManager.loadKDString("聘任或注册日期应早于聘任终止日期。", "PerOcpQualCardEditPlugin_2", "sihc-soebs-formplugin", new Object[0]));
            }
            return false;
        }
        // 4、聘任或注册日期如果大于证书获得日期，提示：聘任或注册日期应小于证书获得日期。
        if (startDate != null && getTime != null && startDate.after(getTime)) {
            if (isTip){
                this.getView().showTipNotification(ResManager.loadKDString("聘任或注册日期应小于证书获得日期", "PerOcpQualCardEditPlugin_4", "sihc-soebs-formplugin", new Object[0]));
            }
            return false;
        }
        return true;
    }
}
