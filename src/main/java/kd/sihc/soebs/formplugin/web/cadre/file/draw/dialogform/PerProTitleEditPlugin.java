/*
 * Edit dialog for a professional-title record stored in entity "hrpi_perprotitle". In EDIT or VIEW
 * status it loads the stored values and attachments. Upload and remove go to the base-class
 * default handlers. An award date and first and second review dates are checked when each changes
 * and again on save. btnsave adds or updates according to the form status, then calls
 * successAfterSave and closes the view through AttacheHandlerService.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.dialogform;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.common.utils.HspmDateUtils;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractFormDrawEdit;

/**
 * @description:专业技术资格编辑页
 */

public class PerProTitleEditPlugin extends AbstractFormDrawEdit {
    /**
     * The data-changed flag is cleared last so that values loaded from the database do not count
     * as user edits.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        if (OperationStatus.EDIT.equals(status) || OperationStatus.VIEW.equals(status)) {
            setValueFromDb(formShowParameter,"hrpi_perprotitle",null);
            setAttachment("hrpi_perprotitle", "attachmentpanelap_std");
        }
        getModel().setDataChanged(false);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(new String[]{"btnsave"});
    }

    /**
     * Only btnsave is handled, and validation runs before anything is saved. EDIT updates and
     * ADDNEW inserts. Any other status leaves resultMap empty, yet the post-save and close steps
     * still run with it. The "pkid" custom parameter is passed as the record id in both cases.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if ("btnsave".equals(key)) {
            if (!validateDate()) {
                return;
            }
            Map<String, Object> resultMap = new HashMap<>(16);
            if (OperationStatus.EDIT.equals(status)) {
                resultMap = updateAttachData("hrpi_perprotitle",this.getView(), false,null);
            } else if (OperationStatus.ADDNEW.equals(status)) {
                 resultMap = addAttachData("hrpi_perprotitle", this.getView(), this.getModel().getDataEntity(),false);
            }
            Object pkId =  this.getView().getFormShowParameter().getCustomParam("pkid");
            this.successAfterSave(pkId, resultMap, "attachmentpanelap_std", "hrpi_perprotitle");
            AttacheHandlerService.getInstance().closeView(this.getView(), resultMap, this.getView().getParentView());
        }
    }

    /**
     * Attachment removal is entirely delegated to the base class.
     */
    public void remove(UploadEvent evt) {
        defaultRemoveAttachment(evt);
    }

    @Override
    public void upload(UploadEvent evt) {
        defaultUploadAttachment(evt);
    }

    /**
     * Dispatches on the changed field and ignores null new values. The boolean returned by each
     * check is discarded, so these checks only show tips and never undo the change.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String fieldKey = propertyChangedArgs.getProperty().getName();
        Object newValue = propertyChangedArgs.getChangeSet()[0].getNewValue();
        if (newValue == null) {
            return;
        }
        switch (fieldKey){
            case "awardtime":
                validOnAwardTimeChanged((Date) newValue);
                break;
            case "firsttime":
                validOnFirstTimeChanged((Date) newValue);
                break;
            case "secondtime":
                validOnSecondTimeChanged((Date) newValue);
                break;
            default:
        }
    }

    /**
     * Runs six checks in a fixed order: award before midnight, first and second review after
     * midnight, award before each review, first before second. The earlier date is always passed
     * first. Because && short-circuits, evaluation stops at the first failed rule, so at most one
     * tip appears, and only when checkTipTime returned true.
     */
    private boolean validateDate() {
        boolean isTip = checkTipTime();
        Date secondTime = getDateIfExist("secondtime");
        Date firstTime = getDateIfExist("firsttime");
        Date awardTime = getDateIfExist("awardtime");
        Date midnight = HspmDateUtils.getMidnight();
        return validDate(awardTime, midnight, isTip, ResManager.loadKDString("授予日期应早于当前日期。", "PerProTitleEditPlugin_0", "sihc-soebs-formplugin", new Object[0])) &&
                validDate(midnight, firstTime, isTip, ResManager.loadKDString("第一次复审日期应晚于当前日期。", "PerProTitleEditPlugin_3", "sihc-soebs-formplugin", new Object[0])) &&
                validDate(midnight, secondTime, isTip, ResManager.loadKDString("第二次复审日期应晚于当前日期。", "PerProTitleEditPlugin_5", "sihc-soebs-formplugin", new Object[0])) &&
                validDate(awardTime, firstTime, isTip, ResManager.loadKDString("授予日期应早于第一次复审日期。", "PerProTitleEditPlugin_1", "sihc-soebs-formplugin", new Object[0])) &&
                validDate(awardTime, secondTime, isTip, ResManager.loadKDString("授予日期应早于第二次复审日期。", "PerProTitleEditPlugin_2", "sihc-soebs-formplugin", new Object[0])) &&
                validDate(firstTime, secondTime, isTip, ResManager.loadKDString("第一次复审日期应早于第二次复审日期。", "PerProTitleEditPlugin_4", "sihc-soebs-formplugin", new Object[0]));
    }

    /**
     * Runs only the three rules involving the award date and always shows the tip on failure.
     */
    private boolean validOnAwardTimeChanged(Date awardTime) {
        Date secondTime = getDateIfExist("secondtime");
        Date firstTime = getDateIfExist("firsttime");
        Date midnight = HspmDateUtils.getMidnight();
        return validDate(awardTime, midnight, true, ResManager.loadKDString("授予日期应早于当前日期。", "PerProTitleEditPlugin_0", "sihc-soebs-formplugin", new Object[0])) &&
                validDate(awardTime, firstTime, true, ResManager.loadKDString("授予日期应早于第一次复审日期。", "PerProTitleEditPlugin_1", "sihc-soebs-formplugin", new Object[0])) &&
                validDate(awardTime, secondTime, true, ResManager.loadKDString("授予日期应早于第二次复审日期。", "PerProTitleEditPlugin_2", "sihc-soebs-formplugin", new Object[0]));
    }

    /**
     * Runs only the three rules involving the first review date, stopping at the first failure.
     */
    private boolean validOnFirstTimeChanged(Date firstTime) {
        Date secondTime = getDateIfExist("secondtime");
        Date awardTime = getDateIfExist("awardtime");
        Date midnight = HspmDateUtils.getMidnight();
        return validDate(midnight, firstTime, true, ResManager.loadKDString("第一次复审日期应晚于当前日期。", "PerProTitleEditPlugin_3", "sihc-soebs-formplugin", new Object[0])) &&
                validDate(awardTime, firstTime, true, ResManager.loadKDString("授予日期应早于第一次复审日期。", "PerProTitleEditPlugin_1", "sihc-soebs-formplugin", new Object[0])) &&
                validDate(firstTime, secondTime, true, ResManager.loadKDString("第一次复审日期应早于第二次复审日期。", "PerProTitleEditPlugin_4", "sihc-soebs-formplugin", new Object[0]));
    }

    /**
     * Runs only the three rules involving the second review date, in the same order as the
     * first-review checks.
     */
    private boolean validOnSecondTimeChanged(Date secondTime) {
        Date firstTime = getDateIfExist("firsttime");
        Date awardTime = getDateIfExist("awardtime");
        Date midnight = HspmDateUtils.getMidnight();
        return validDate(midnight, secondTime, true, ResManager.loadKDString("第二次复审日期应晚于当前日期。", "PerProTitleEditPlugin_5", "sihc-soebs-formplugin", new Object[0])) &&
                validDate(awardTime, secondTime, true, ResManager.loadKDString("授予日期应早于第二次复审日期。", "PerProTitleEditPlugin_2", "sihc-soebs-formplugin", new Object[0])) &&
                validDate(firstTime, secondTime, true, ResManager.loadKDString("第一次复审日期应早于第二次复审日期。", "PerProTitleEditPlugin_4", "sihc-soebs-formplugin", new Object[0]));
    }

    /**
     * Extends the base map with the attachment panel key, mapped to itself.
     */
    @Override
    protected Map<String, Object> diffDialogOrForm() {
        Map<String, Object> diffMap = super.diffDialogOrForm();
        diffMap.put("attachmentpanelap_std", "attachmentpanelap_std");
        return diffMap;
    }
}
