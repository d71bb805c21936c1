/*
 * Drives a form for one person's pool-entry record: it blocks saving once a file has been
 * generated, and after a save or edit it hands the record on to another form in a new tab. The
 * caller passes the record as a Base64-serialized DynamicObject in the custom parameter "info";
 * its primary key picks the record to open, and the same parameter is passed on to the next form.
 * Before binding data, the plugin fills the header labels from the model or hides them, sets which
 * fields can be edited from the file status and the form status, and loads the head picture
 * through the employee's person link. It then hides each "…label" control whose field already has
 * a value. Clicking the report-number label opens the linked report form in a modal dialog.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

public class TobeIntoPoolPlugin extends AbstractFormPlugin {

    /**
     * Shared by every instance of this plugin; person and employee are only queried in
     * beforeBindData, to reach the head picture.
     */
    private static final HRBaseServiceHelper person = new HRBaseServiceHelper("hrpi_person");
    private static final HRBaseServiceHelper employee = new HRBaseServiceHelper("hrpi_employee");

    /**
     * Used in beforeDoOperation to read the stored record, not the form's model, before a save.
     */
    private static final HRBaseServiceHelper intoPool = new HRBaseServiceHelper("soebs_intopoolperson");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The label that shows the report number is made clickable, and click() opens the report
        // form from it.
        Label entryGrid = (Label)this.getControl("appformshow");
        entryGrid.addClickListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // After a save, the current tab is replaced by a view of the saved record, but only if the
        // save succeeded.
        if("save".equals(operateKey)){
            // A failed save shows an error and returns, so the form stays open with the user's
            // input.
            if(!result.isSuccess()){
                this.getView().showErrorNotification(ResManager.loadKDString("保存失败。", "TobeIntoPoolListPlugin_7", "sihc-soebs-formplugin"));
                return;
            }
            FormShowParameter formShowParameter=this.getView().getFormShowParameter();
            // The record comes from the "info" parameter, not from the model; only its primary key
            // is used here, to choose what the new tab shows.
            DynamicObject info = (DynamicObject) SerializationUtils.deSerializeFromBase64((String) formShowParameter.getCustomParam("info"));
            //作跳转处理
            BaseShowParameter formShowParameter1 = new BaseShowParameter();
            formShowParameter1.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter1.setFormId("soebs_intopoolperson_view");
            formShowParameter1.setStatus(OperationStatus.VIEW);
            formShowParameter1.setCaption(getModel().getValue("fullname")+ResManager.loadKDString("的入池信息", "TobeIntoPoolListPlugin_8", "sihc-soebs-formplugin"));
            formShowParameter1.setPkId(info.getPkValue());
            // The opened form gets saveStatus true; beforeBindData shows the success notice when
            // it finds this parameter set to Boolean.TRUE.
            formShowParameter1.setCustomParam("saveStatus", result.isSuccess());
            // Passing "info" on lets the next form run the same hand-off on its own save or edit.
            formShowParameter1.setCustomParam("info", formShowParameter.getCustomParam("info"));
            this.getView().showForm(formShowParameter1);
            // Closing after showForm leaves only the new tab open, so the record never appears in
            // two tabs.
            this.getView().close();
        }

        // Edit reopens the same record in the editable form in EDIT status; unlike save, the
        // operation result is not checked first.
        if("edit".equals(operateKey)){
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            DynamicObject info = (DynamicObject) SerializationUtils.deSerializeFromBase64((String) formShowParameter.getCustomParam("info"));
            //作跳转处理
            BaseShowParameter formShowParameter1 = new BaseShowParameter();
            formShowParameter1.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter1.setFormId("soebs_intopoolperson");
            formShowParameter1.setStatus(OperationStatus.EDIT);
            formShowParameter1.setCaption(getModel().getValue("fullname")+ResManager.loadKDString("的入池信息", "TobeIntoPoolListPlugin_8", "sihc-soebs-formplugin"));
            formShowParameter1.setPkId(info.getPkValue());
            formShowParameter1.setCustomParam("info", formShowParameter.getCustomParam("info"));
            this.getView().showForm(formShowParameter1);
            this.getView().close();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if("appformshow".equals(key)){
            // appformid holds the report form's primary key, while appform holds only the number
            // shown on the label.
            Long appFormId = (Long) this.getModel().getValue("appformid");
            BillShowParameter formShowParameter = new BillShowParameter();
            formShowParameter.setFormId("soebs_reportappr");
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.setCaption(ResManager.loadKDString("后备呈报单", "TobeIntoPoolListPlugin_9", "sihc-soebs-formplugin"));
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setPkId(appFormId);
            this.getView().showForm(formShowParameter);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The event source is cast to AbstractOperate to read which operation is about to run.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if("save".equals(operateKey)){
            // The filestatus checked below comes from the database row matching the model's id, so
            // unsaved edits to that field on the form cannot bypass the check.
            DynamicObject intoPoolInfo = intoPool.loadDynamicObject(new QFilter("id", "=", getModel().getValue("id")));
            // Status "1" cancels the save with a tip saying a reserve-cadre file already exists;
            // super is not called on this path.
            if("1".equals(intoPoolInfo.getString("filestatus"))){
                this.getView().showTipNotification(ResManager.loadKDString("当前人员已生成后备干部档案。","TobeIntoPoolListPlugin_12", "sihc-soebs-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        // Reached for every operation except a blocked save.
        super.beforeDoOperation(args);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
    }

    /**
     * 控制可用与不可见
     * @param e the event info
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //控制保存成功后提示保存成功
        FormShowParameter formShowParameter=this.getView().getFormShowParameter();
        // The null check comes before the cast, so a form opened without saveStatus, for example
        // from the edit branch, shows no notice.
        if (null != formShowParameter.getCustomParam("saveStatus") && Boolean.TRUE == (Boolean)formShowParameter.getCustomParam("saveStatus")) {
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功！","TobeIntoPoolListPlugin_6", "sihc-soebs-formplugin", new Object[0]));
        }


        // Any of the file statuses "1", "2" or "3" hides the edit button; any other value,
        // including empty, leaves it visible.
        if("1".equals(getModel().getValue("filestatus")) || "2".equals(getModel().getValue("filestatus")) || "3".equals(getModel().getValue("filestatus"))){
            this.getView().setVisible(Boolean.FALSE, new String[]{"edit"});
        }
        // These three fields are locked in every status.
        getView().setEnable(false, "baksurvey", "baktraininfo", "bakrecominfo");
        // In EDIT status only the meeting fields open for input, and the listed information and
        // attachment fields are locked. In any other status all of them are locked, along with
        // formattachment, partyattachment and bakexamine, which the EDIT branch leaves untouched.
        if(OperationStatus.EDIT == getView().getFormShowParameter().getStatus()){
            getView().setEnable(true, "meetsubject", "meettime", "meetlocation", "meetconclusion","partyillustrate");
            getView().setEnable(false, "traininfo", "recominfo", "researchmeet", "researchtalk", "personfilereview","remeetattachment","talkattachment","reviewattachment","picturefield", "appattachment", "bakapply", "reportattachment");
        }
        else{
            getView().setEnable(false, "meetsubject", "meettime", "meetlocation", "meetconclusion","partyillustrate", "traininfo", "recominfo", "researchmeet", "researchtalk", "personfilereview","remeetattachment","talkattachment","reviewattachment","formattachment", "bakapply", "partyattachment", "appattachment", "bakexamine", "reportattachment");
        }

        //信息显示
        if(!HRObjectUtils.isEmpty(getModel().getValue("fullname")) ){
            Label headName = (Label)this.getControl("headname");
            // fullname is multilingual, so the header shows the text for the current locale.
            OrmLocaleValue fullName = (OrmLocaleValue) getModel().getValue("fullname");
            headName.setText(fullName.getLocaleValue());
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"headname"});
        }

        if(!HRObjectUtils.isEmpty(getModel().getValue("fullnumber"))){
            Label headNumber = (Label)this.getControl("headnumber");
            headNumber.setText((String)getModel().getValue("fullnumber"));
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"headnumber"});
        }

        if(!HRObjectUtils.isEmpty(getModel().getValue("seniority"))){
            Label seniority = (Label)this.getControl("headseniority");
            BigDecimal seniorityInfo = (BigDecimal) getModel().getValue("seniority");
            // One decimal, rounded half up: 5 shows as "5.0", 2.55 as "2.6".
            seniority.setText(ResManager.loadKDString("司龄","TobeIntoPoolListPlugin_4", "sihc-soebs-formplugin", new Object[0]) + seniorityInfo.setScale(1, RoundingMode.HALF_UP) +
                    ResManager.loadKDString("年","TobeIntoPoolListPlugin_5", "sihc-soebs-formplugin", new Object[0]));
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"headseniority"});
        }

        // Reference fields such as empstatus are DynamicObjects, and only their "name" property is
        // shown.
        if(!HRObjectUtils.isEmpty(getModel().getValue("empstatus"))){
            Label empStatus = (Label)this.getControl("headempstatus");
            DynamicObject empStatusInfo = (DynamicObject) getModel().getValue("empstatus");
            empStatus.setText(empStatusInfo.getString("name"));
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"headempstatus"});
        }

        if(!HRObjectUtils.isEmpty(getModel().getValue("gender"))){
            Label headGender = (Label)this.getControl("headgender");
            DynamicObject gender = (DynamicObject) getModel().getValue("gender");
            headGender.setText(gender.getString("name"));
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"vectorap2","headgender"});
        }

        if(!HRObjectUtils.isEmpty(getModel().getValue("company"))){
            Label headCompany = (Label)this.getControl("headcompany");
            DynamicObject company = (DynamicObject) getModel().getValue("company");
            headCompany.setText(company.getString("name"));
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"vectorap3","headcompany"});
        }

        if(!HRObjectUtils.isEmpty(getModel().getValue("adminorg"))){
            Label headDepartment = (Label)this.getControl("headdepartment");
            DynamicObject department = (DynamicObject) getModel().getValue("adminorg");
            headDepartment.setText(department.getString("name"));
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"vectorap4","headdepartment"});
        }

        if(!HRObjectUtils.isEmpty(getModel().getValue("position"))){
            Label headPosition = (Label)this.getControl("headposition");
            DynamicObject position = (DynamicObject) getModel().getValue("position");
            headPosition.setText(position.getString("name"));
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"vectorap51","headposition"});
        }

        if(!HRObjectUtils.isEmpty(getModel().getValue("stposition"))){
            Label headStdPosition = (Label)this.getControl("headstposition");
            DynamicObject stdPosition = (DynamicObject) getModel().getValue("stposition");
            headStdPosition.setText(stdPosition.getString("name"));
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"vectorap52","headstposition"});
        }

        if(!HRObjectUtils.isEmpty(getModel().getValue("job"))){
            Label headJob = (Label)this.getControl("headjob");
            DynamicObject job = (DynamicObject) getModel().getValue("job");
            headJob.setText(job.getString("name"));
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"vectorap5","headjob"});
        }

        if(!HRObjectUtils.isEmpty(getModel().getValue("worklocation"))){
            Label headLocation = (Label)this.getControl("headlocation");
            // worklocation is read as a multilingual value, like fullname, not as a DynamicObject.
            OrmLocaleValue location = (OrmLocaleValue) getModel().getValue("worklocation");
            headLocation.setText(location.getLocaleValue());
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"vectorap6","headlocation"});
        }

        if(!HRObjectUtils.isEmpty(getModel().getValue("org"))){
            Label headOrg = (Label)this.getControl("headorg");
            DynamicObject org = (DynamicObject) getModel().getValue("org");
            headOrg.setText(org.getString("name"));
        }else {
            this.getView().setVisible(Boolean.FALSE,new String[]{"labelap9","headorg"});
        }

        if(!HRObjectUtils.isEmpty(getModel().getValue("manageorg"))){
            Label headManageOrg = (Label)this.getControl("headmanageorg");
            DynamicObject manageOrg = (DynamicObject) getModel().getValue("manageorg");
            headManageOrg.setText(manageOrg.getString("name"));
        }else {
            this.getView().setVisible(Boolean.FALSE,new String[]{"labelap12","headmanageorg"});
        }

        //呈报编号显示
        Label appFormShow = (Label)this.getControl("appformshow");
        // Only the report number is displayed; the click handler opens the form by appformid.
        String appFormNo = (String) getModel().getValue("appform");
        appFormShow.setText(appFormNo);

        // The head picture is found in two queries: first the employee row by the model's employee
        // id, to read its person link, then that person's headsculpture.
        DynamicObject employeeInfo = (DynamicObject) getModel().getValue("employee");
        QFilter qFilter = new QFilter("id", "=", employeeInfo.getLong("id"));
        DynamicObject empInfo = employee.queryOne("id,person", qFilter.toArray());
        DynamicObject personInfo = (DynamicObject) empInfo.get("person");
        Long id = personInfo.getLong("id");

        DynamicObject personInfoHeadsculpture = person.queryOne("id,headsculpture", new QFilter("id", "=", id).toArray());
        // The picture is copied into picturefield each time data is bound; it is not read from the
        // pool record itself.
        getModel().setValue("picturefield", personInfoHeadsculpture.get("headsculpture"));

        // idensubject is replaced by its current-locale text, so setVisibleWhenNull tests that
        // plain text.
        OrmLocaleValue idensubject = (OrmLocaleValue)getModel().getValue("idensubject");
        getModel().setValue("idensubject", idensubject.getLocaleValue());
        //根据字段是否非空影响界面显示
        setVisibleWhenNull();

    }


    @Override
    public void afterBindData(EventObject e) {

        super.afterBindData(e);
    }


    @Override
    public void createNewData(BizDataEventArgs eventObject) {
        super.createNewData(eventObject);

    }


    /**
     * 根据字段是否非空影响界面显示
     */

    private void setVisibleWhenNull(){
        // Each check hides the matching "…label" control once its field has a value, so these
        // labels stay visible only while the field is empty. Hiding is never undone here, and a
        // label left visible on an earlier bind is only hidden if the field is filled later.
        FormShowParameter formShowParameter=this.getView().getFormShowParameter();

        if (!HRObjectUtils.isEmpty(getModel().getValue("idensubject"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"idensubjectlabel"});
        }
        if (!HRObjectUtils.isEmpty(getModel().getValue("reportorg"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"reportorglabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("repdate"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"repdatelabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("remeetsubjcet"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"remeetsubjcetlabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("remeettime"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"remeettimelabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("reportdesc"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"reportdesclabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("remeetlocation"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"remeetlocationlabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("remeetconclusion"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"remeetconclusionlabel"});
        }
        if (!HRObjectUtils.isEmpty(getModel().getValue("remeetconclusion"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"remeetconclusionlabel"});
        }
        if (!HRObjectUtils.isEmpty(getModel().getValue("remeetillustrate"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"remeetillustratelabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("talkdate"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"talkdatelabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("talklocation"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"talklocationlabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("talkopinion"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"talkopinionlabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("talkillustrate"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"talkillustratelabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("reviewdate"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"reviewdatelabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("reviwer"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"reviwerlabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("reviewopinion"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"reviewopinionlabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("reviewillustrate"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"reviewillustratelabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("appdate"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"appdatelabel"});
        }

        // The meeting labels are hidden only in VIEW status; in EDIT status those fields can be
        // edited and their labels stay visible whether or not the fields are filled.
        if(formShowParameter.getStatus().equals(OperationStatus.VIEW)){
            if (!HRObjectUtils.isEmpty(getModel().getValue("meetsubject"))) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"meetsubjectlabel"});
            }
            if (!HRObjectUtils.isEmpty(getModel().getValue("meettime"))) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"meettimelabel"});
            }
            if (!HRObjectUtils.isEmpty(getModel().getValue("meetlocation"))) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"meetlocationlabel"});
            }
            if (!HRObjectUtils.isEmpty(getModel().getValue("meetconclusion"))) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"meetconclusionlabel"});
            }
            if (!HRObjectUtils.isEmpty(getModel().getValue("partyillustrate"))) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"partyillustratelabel"});
            }
        }


        if (!HRObjectUtils.isEmpty(getModel().getValue("groupleader"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"groupleaderlabel"});
        }

        // groupmember is a collection, so emptiness is tested on the collection itself; a
        // collection with any entry hides the label.
        if (!((DynamicObjectCollection) getModel().getValue("groupmember")).isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"groupmemberlabel"});
        }

        if (!HRObjectUtils.isEmpty(getModel().getValue("researchconclusion"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"researchconclusionlabel"});
        }

        // groupopinion is tested on its current-locale text, so a value entered only in another
        // language still counts as empty and the label stays visible.
        if (!HRObjectUtils.isEmpty(((OrmLocaleValue)getModel().getValue("groupopinion")).getLocaleValue())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"groupopinionlabel"});
        }

        // rereportdesc follows the same locale rule as groupopinion above.
        if(!HRObjectUtils.isEmpty(((OrmLocaleValue)getModel().getValue("rereportdesc")).getLocaleValue())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"rereportdesclabel"});
        }

    }
}
