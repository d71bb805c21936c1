/*
 * Dialog for a reward/punishment inquiry or review record, entity "soecs_reminqadm". It loads
 * stored values and attachments in edit or view status. An "impactperiod" of 0 is shown as empty,
 * both on load and on change. Save picks the add or update path from the "cus_status" custom
 * parameter, and both paths close the view afterwards. The "processingtype" lookup shows only
 * three codes, and the "container" panel is laid out as a single column.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.dialogform;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractFormDrawEdit;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 奖惩调查/审核
 */
public class RemInqAdmDrawPlugin extends AbstractFormDrawEdit {
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addClickListeners("btnsave");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Stored data loads only in edit or view status, so add-new opens blank.
        if (OperationStatus.EDIT.equals(status) || OperationStatus.VIEW.equals(status)) {// 编辑查看
            setValueFromDb(formShowParameter, "soecs_reminqadm", null);
            setAttachment("soecs_reminqadm", "attachmentpanelap_std");
        }
        Object impactPeriod = getModel().getValue("impactperiod");
        // The value is cast to int, and 0 is cleared to null so the field shows empty; this runs
        // before the dirty flag is reset, so clearing it is not counted as a user edit.
        if ((impactPeriod != null) && (((int) impactPeriod) == 0)) {
            getModel().setValue("impactperiod", null);
        }
        getModel().setDataChanged(false);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String status = (String) formShowParameter.getCustomParam("cus_status");
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals("btnsave", source.getKey())) {
            //新增对附件的处理
            if ("cus_addnew".equals(status)) {
                DynamicObject dataEntity = getModel().getDataEntity();
                Map<String, Object> result =
                    addAttachData("soecs_reminqadm", getView(), dataEntity, false);
                // success is read first, then the map is checked for entries.
                if ((boolean) result.get("success") && !CollectionUtils.sizeIsEmpty(result)) {
                    List<Long> longs = (List<Long>) ((List<HashMap>) result.get("data")).get(0).get("ids");
                    // successAfterSave runs only when the add returned at least one id; the first
                    // id is taken as the new record's key.
                    if (!CollectionUtils.sizeIsEmpty(longs)) {
                        Long newInsertSkillId = longs.get(0);
                        successAfterSave(newInsertSkillId, result, "attachmentpanelap_std", "soecs_reminqadm");
                    }
                }
                // The view is closed whether or not the add succeeded, with the result map passed
                // along.
                AttacheHandlerService.getInstance().closeView(getView(), result, getView().getParentView());
                // 修改时对附件的处理
            } else if ("cus_edit".equals(status)) {
                // Edit path: updateAttachData saves the changes, and the existing key comes from
                // the "pkid" custom parameter.
                Map<String, Object> result = updateAttachData("soecs_reminqadm", getView(), false, null);
                if ((boolean) result.get("success")) {
                    Object pkId = getView().getFormShowParameter().getCustomParam("pkid");
                    successAfterSave(pkId, result, "attachmentpanelap_std", "soecs_reminqadm");
                }
                // As in the add branch, the view closes after the update whatever the outcome.
                AttacheHandlerService.getInstance().closeView(getView(), result, getView().getParentView());
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // The base handler runs first, then the impact-period rule.
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        //影响期限字段进行脏数据处理
        if ("impactperiod".equals(name) ) {
            Object impactPeriod = getModel().getValue("impactperiod");
            // Applies the same 0 to null rule as on load whenever the user edits the field, so 0
            // never stays displayed.
            if(( impactPeriod != null) && (0 == (int) impactPeriod)){
                getModel().setValue("impactperiod",null);
            }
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

    @Override
    protected Map<String, Object> diffDialogOrForm() {
        Map<String, Object> diffMap = super.diffDialogOrForm();
        // Puts the attachment panel key into the diff map built by the base class, mapped to
        // itself.
        diffMap.put("attachmentpanelap_std", "attachmentpanelap_std");
        return diffMap;
    }

    /**
     * 主容器控件按列排列
     *
     * @param groups
     * @param flexPanelAp
     * @param tabList
     * @param view
     */
    @Override
    protected void drawMainFlex(List<Map<String, Object>> groups, FlexPanelAp flexPanelAp,
                                Map<String, Object> tabList, IFormView view) {
        super.drawMainFlex(groups, flexPanelAp, tabList, view);
        // Only the panel keyed "container" is changed: children go in one column with no wrapping
        // and stretch to full width.
        if ("container".equals(flexPanelAp.getKey())) {
            flexPanelAp.setDirection("column");
            flexPanelAp.setWrap(false);
            flexPanelAp.setAlignItems("stretch");
        }
    }

    /**
     * 限定处理方式的可选编码
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeF7Select(beforeF7SelectEvent);
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("processingtype".equals(name)) {
            // Capacity hint of 10, though only three codes are added.
            List<String> remInqAdmList = Lists.newArrayListWithExpectedSize(10);
            remInqAdmList.add("1010_S");
            remInqAdmList.add("1020_S");
            remInqAdmList.add("1030_S");
            // Matches on the "number" field with an in test, so only these three entries can be
            // picked in the lookup.
            QFilter filter = new QFilter("number", "in", remInqAdmList);
            beforeF7SelectEvent.addCustomQFilter(filter);
        }
    }
}
