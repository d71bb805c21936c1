/*
 * Shows and edits a person's service-length record (hrpi_perserlen) on one form without opening a
 * dialog. Binding loads the employee's row, limits the join-work date field and starts in view
 * mode with the data marked unchanged. The edit button switches to edit mode. Save checks the
 * three adjustment values and then saves across entities, and cancel either goes through the
 * changed-data prompt or redraws the form. The adjustment rule is that the adjustment plus the
 * years elapsed since the matching start date may not be negative, and this is also checked as
 * fields change. Every close request is cancelled and the view is refreshed.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.cardview;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.common.utils.BusinessUtils;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractFormDrawEdit;

/**
 * @description: 人员司龄信息绘制
 */
public class PerserlenDrawPlugin extends AbstractFormDrawEdit {

    /**
     * Adjustment field names are matched with contains in propertyChanged, and the date names are
     * appended to "hrpi_perserlen-" to read the model.
     */
    private static final String ADJUSTWORKTIME = "adjustworktime";
    private static final String ADJUSTCOMTIME = "adjustcomtime";
    private static final String JOINWORKTIME="joinworktime";
    private static final String FIRSTJOINCOMDATE="firstjoincomdate";
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        //构建参数，并赋值
        AttacheHandlerService.getInstance().buildUniqueParam(formShowParameter,"hrpi_perserlen");
        // The unique parameter is put on the show parameter before the base class loads the
        // control metadata.
        super.loadCustomControlMetas(args);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // The cancel is set after the base handler runs, so the form stays open however the base
        // handler set it.
        event.setCancel(Boolean.TRUE);
        this.getView().updateView();
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter =(FormShowParameter)this.getView().getFormShowParameter();
        AttacheHandlerService.getInstance().setMainPageStyle(this.getView()); //当前页面是主档
        // Fills the model from the hrpi_perserlen data linked through the employee parameter.
        setValueFromDb(formShowParameter, "hrpi_perserlen","employee");
        BusinessUtils.setDateLimit(this.getView(), "hrpi_perserlen-joinworktime", false, true);
        getView().setStatus(OperationStatus.VIEW);
        // Marks the loaded values as unchanged, so that the cancel button's changed check sees
        // only the user's own edits.
        getModel().setDataChanged(false);

    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        AttacheHandlerService.getInstance().commonBtnReg(this.getView(),this);

    }
    @Override
    public void click(EventObject evt) {
        super.click(evt); // 调用父类的 click 方法
        // 转型事件源对象为控件类型
        Control source = (Control)evt.getSource();
        // Entering edit mode resets the changed flag, so cancel reacts only to changes made after
        // this point.
        if ("edit".equals(source.getKey()) || "edit_label".equals(source.getKey())) {
            getModel().setDataChanged(false);
            this.getView().setStatus(OperationStatus.EDIT);
        } else if ("btnsave".equals(source.getKey()) || "btnsave_label".equals(source.getKey())) {
            // Any of these values may be null, and a null value passes its check below.
            BigDecimal adjustworktime = getBigDecimalIfExist("hrpi_perserlen-adjustworktime");
            BigDecimal adjustcomtime = getBigDecimalIfExist("hrpi_perserlen-adjustcomtime");
            BigDecimal adjustworkage = getBigDecimalIfExist("hrpi_perserlen-adjustworkage");
            // The checks run in order, and each one shows its own error and stops the save at the
            // first failure.
            if(!checkInputData(adjustworktime,JOINWORKTIME)){
                return;
            }
            if(!checkInputData(adjustcomtime,FIRSTJOINCOMDATE)){
                return;
            }
            // The working-age adjustment is measured from the join-work date, not from the company
            // join date.
            if(!checkWorkage(adjustworkage,JOINWORKTIME)){
                return;
            }
            // If the cross-entity save fails, the form stays in edit mode and is not refreshed.
            if(!acrossEntitySaveOrUpdate()){
                return;
            }
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        } else if ("btncancel".equals(source.getKey()) || "btncancel_label".equals(source.getKey())) {
            boolean dataChanged = getModel().getDataChanged();
            if (dataChanged) {
                // With unsaved changes, cancel goes through clickCancelChanged; otherwise the view
                // is only redrawn.
                clickCancelChanged("");
            }else {
                this.getView().updateView();
            }
        }
    }
    @Override
    protected Map<String,Object> diffDialogOrForm(){
        Map<String,Object> diffMap = super.diffDialogOrForm();
        // Marks the form as inline rather than a dialog and flags cross-entity saving.
        diffMap.put("isdia",false);
        diffMap.put("across_entity","across_entity");
        return diffMap;
    }
    @Override
    protected void drawFormTitleFlex(int index, List<Map<String, Object>> groups, FlexPanelAp flexPanelAp,
                                     boolean isNeedTitle) {
        // A title is always drawn, whatever value the caller passes for isNeedTitle.
        super.drawFormTitleFlex(index, groups, flexPanelAp, true);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData[] changeSet;
        String key = e.getProperty().getName();
        if (key.contains(ADJUSTWORKTIME)) {
            changeSet = e.getChangeSet();
            // Only the first change row is checked, and its new value is the adjustment value.
            BigDecimal newValue = (BigDecimal)changeSet[0].getNewValue();
            checkInputData(newValue,JOINWORKTIME);
        } else if(key.contains(JOINWORKTIME )) {
            // When the join-work date changes, the adjustment already entered is checked again
            // against the new date.
            BigDecimal adjustworktime = getBigDecimalIfExist("hrpi_perserlen-adjustworktime");
            if(adjustworktime!=null){
                checkInputData((BigDecimal) getModelVal("hrpi_perserlen-adjustworktime"),JOINWORKTIME);
            }
        }else if (key.contains(ADJUSTCOMTIME)) {
            changeSet = e.getChangeSet();
            BigDecimal newValue = (BigDecimal)changeSet[0].getNewValue();
            checkInputData(newValue,FIRSTJOINCOMDATE);
        }
    }
    /**
     * A null value passes. With no start date, only an adjustment equal to zero passes, and
     * compareTo makes 0.00 count as zero. Otherwise the years since the start date are added to
     * the value, and a negative sum fails with an error. For example, if the elapsed time is 3.5
     * years, -4 gives -0.5 and fails, while -3.5 gives 0 and passes.
     */
    private boolean checkInputData(BigDecimal newValue,String startDateField){
        if(newValue==null){
            return true;
        }
        Date joinworktime =(Date) this.getModel().getValue("hrpi_perserlen-"+startDateField);
        if (joinworktime == null) {
            if (BigDecimal.ZERO.compareTo(newValue) != 0) {
                this.getView().showErrorNotification( ResManager.loadKDString("请先填写日期信息,再维护调整值。",
                        "PerserlenDrawPlugin_11", "sihc-soebs-formplugin", new Object[0]));
                return false;
            }
            return true;
        }
        // The current date comes first, so the difference grows as the start date moves further
        // into the past.
        BigDecimal diff = BusinessUtils.calcYearsDiff(new Date(), joinworktime);
        if (newValue.add(diff).compareTo(BigDecimal.ZERO) < 0) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("调整年限不能超出当前实际年限。", "PerserlenDrawPlugin_10", "sihc-soebs-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule of adjustment plus elapsed years to the social working age, with its
     * own error message.
     */
    private boolean checkWorkage(BigDecimal newValue,String startDateField){
        if(newValue==null){
            return true;
        }
        Date workage =(Date) this.getModel().getValue("hrpi_perserlen-"+startDateField);
        BigDecimal diff = BusinessUtils.calcYearsDiff(new Date(), workage);
        BigDecimal socialworkage=diff.add(newValue);
        if (socialworkage.compareTo(BigDecimal.ZERO) < 0) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("社会工龄为非负数。", "PerserlenDrawPlugin_12", "sihc-soebs-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

}
