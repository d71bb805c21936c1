/*
 * Edits one soecs_orgprocessing record in a dialog built on AbstractFormDrawEdit. When the dialog
 * opens in edit or view status, beforeBindData loads the stored values and attachments. It then
 * clears a zero impactperiod, presets processingtype and resets the changed flag. A btnsave click
 * reads the cus_status custom parameter to pick the inherited add or update path, runs
 * successAfterSave when the result reports success, and closes the dialog back to its parent view.
 * Upload and remove events go to the inherited default attachment handlers, and the processingtype
 * lookup is limited to number 1040_S.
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
 * <p>表单插件:组织处理信息编辑
 *
 */
public class OrgProcessingDrawPlugin extends AbstractFormDrawEdit {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registers btnsave so that click receives its events; the base class registration runs
        // first.
        addClickListeners("btnsave");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Only edit and view status load stored data and attachments; any other status keeps the
        // model's own defaults.
        if (OperationStatus.EDIT.equals(status) || OperationStatus.VIEW.equals(status)) {
            setValueFromDb(formShowParameter, "soecs_orgprocessing", null);
            setAttachment("soecs_orgprocessing", "attachmentpanelap_std");
        }
//影响期限为0时置空
        Object impactPeriod = getModel().getValue("impactperiod");
        // A period of 0 is shown as an empty field. The null check keeps the int cast from running
        // when the field has no value.
        if (impactPeriod!=null&&(int)impactPeriod == 0){
            getModel().setValue("impactperiod",null);
        }
        // The default 1040L is written only when the entity has a processingtype property, so a
        // layout without that field skips this step.
        if (getModel().getDataEntity(true).containsProperty("processingtype")) {
            getModel().setValue("processingtype", 1040L);
        }
        // 重置值改变状态
        this.getModel().setDataChanged(false);

    }

    @Override
    public void click(EventObject evt) {
        //新增、编辑保存，修改临时附件信息到固定附件界面
        super.click(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // cus_status is a custom show parameter set by the caller: cus_addnew takes the add path,
        // cus_edit the update path, and any other value saves nothing.
        String status = formShowParameter.getCustomParam("cus_status");
        Control source = (Control) evt.getSource();

        if (HRStringUtils.equals("btnsave", source.getKey())) {

            //新增
            if ("cus_addnew".equals(status)) {
                DynamicObject dataEntity = getModel().getDataEntity();
                Map<String, Object> result = this.addAttachData("soecs_orgprocessing", this.getView(),
                        dataEntity, false);
                // The result map carries a Boolean under success and, under data, a list whose
                // first map holds new record ids under ids. Only the first id is used: data [{ids:
                // [501]}] passes 501 to successAfterSave.
                if ((boolean) result.get("success")) {
                    if (!CollectionUtils.sizeIsEmpty(result)) {
                        List<HashMap<String, List<Long>>> data = (List<HashMap<String, List<Long>>>) result.get("data");
                        List<Long> longs = data.get(0).get("ids");
                        if (!CollectionUtils.sizeIsEmpty(longs)) {
                            Long newInsertSkillId = longs.get(0);
                            successAfterSave(newInsertSkillId, result, "attachmentpanelap_std", "soecs_orgprocessing");

                        }
                    }
                }
                // closeView runs whether or not the add succeeded, so the dialog returns to its
                // parent view with the result in both outcomes.
                AttacheHandlerService.getInstance().closeView(this.getView(),result,this.getView().getParentView());
            //编辑
            } else if ("cus_edit".equals(status)) {

                Map<String, Object> result = this.updateAttachData("soecs_orgprocessing", this.getView(),
                        false, null);
                //执行成功后的处理
                if ((boolean) result.get("success")) {
                    // In edit mode the record key comes from the pkid custom parameter rather than
                    // from the result map.
                    Object pkId = this.getView().getFormShowParameter().getCustomParam("pkid");
                    this.successAfterSave(pkId, result, "attachmentpanelap_std", "soecs_orgprocessing");
                }
                AttacheHandlerService.getInstance().closeView(this.getView(), result, this.getView().getParentView());
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        if ("impactperiod".equals(name)){
            Object impactPeriod = getModel().getValue("impactperiod");
            // Same rule as at binding: entering 0 clears the field. The null guard also skips the
            // cast once the field has been cleared.
            if (impactPeriod!=null&&0 == (int) impactPeriod){
                getModel().setValue("impactperiod",null);
            }
        }
    }


    public void remove(UploadEvent evt) {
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
        // Only the panel keyed container is changed: its children stack vertically, do not wrap,
        // and stretch across its width.
        if ("container".equals(key)){
            flexPanelAp.setDirection("column");
            flexPanelAp.setWrap(false);
            flexPanelAp.setAlignItems("stretch");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeF7Select(beforeF7SelectEvent);
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("processingtype".equals(name)) {
            // The list holds a single number, so the processingtype lookup offers only records
            // whose number is 1040_S.
            List<String> remInqAdmList = Lists.newArrayListWithExpectedSize(10);
            remInqAdmList.add("1040_S");
            QFilter filter = new QFilter("number", "in", remInqAdmList);
            beforeF7SelectEvent.addCustomQFilter(filter);
        }
    }
}
