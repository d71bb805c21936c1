/*
 * Drives the edit form for a cadre-research record: panels whose keys end in "flex" are shown or
 * hidden from the checkbox with the matching key, and the data under a checkbox is cleared when it
 * is unchecked. On binding, the survey checkbox is forced on and locked, each panel is synced to
 * its checkbox, and a configuration flag decides whether the party committee meeting section
 * appears. Afterwards, propertyChanged routes each checkbox change to a handler that clears data
 * first and then syncs visibility. Employee lookup filtering, employee defaults and the pre-save
 * check are delegated to a domain service.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 干部信息维护编辑插件
 *
 */
public class ResearcherEdit extends HRDataBaseEdit  implements BeforeF7SelectListener {

    /*** 落地配置项 */
    private static final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);

    /**
     * Shared domain service used for employee F7 filtering, default values after an employee is
     * chosen, and the check run before saving.
     */
    private static final ResearcherDomainService RESEARCHER_DOMAINSERVICE = ServiceFactory.getService(ResearcherDomainService.class);

    /**
     * Per-instance service used only to set up scene information on the view before binding.
     */
    private ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Scene setup runs before the defaults below, and the data-changed flag is reset at the
        // end so these programmatic values do not count as user edits.
        reportApprDomainService.initSceneInfo(getView());
        //该字段默认为勾选，且无法取消勾选
        this.getModel().setValue("baksurvey",Boolean.TRUE);
        // Because the value is forced to true first, the setVisable call for baksurvey below
        // always shows its panel.
        this.getView().setEnable(Boolean.FALSE, new String[]{"baksurvey"});
        //默认展开考察对象信息
        setVisable("baksurvey");
        //按勾选状态显隐申报信息
        setVisable("bakapply");
        //按勾选状态显隐培训经历
        setVisable("baktraininfo");
        //按勾选状态显隐推荐信息
        setVisable("bakrecominfo");

        //判断是否不落地
        Boolean bakSurvey = bakParamConfigService.getPartyCommitteeMeetingProcessStatus();
        // When the configuration returns false, the meeting section is hidden whatever value
        // bakexamine holds.
        if(!bakSurvey){
            //不落地时隐藏党委研究会议信息及其勾选框
            setVisibleByBakSurvey(bakSurvey);
        }else {
            // Only an explicit false hides the meeting panel; a null value leaves it visible.
            Boolean value = (Boolean) this.getModel().getValue("bakexamine");
            //未勾选时隐藏党委研究会议信息
            if(value != null && !value){
                this.getView().setVisible(false, "bakexamineflex");
            }
        }
        //取消改变标记
        this.getModel().setDataChanged(false);

    }

    /**
     * Called from beforeBindData only with false, so on that path both the meeting panel and the
     * bakexamine checkbox are hidden.
     */
    public void setVisibleByBakSurvey(Boolean bakSurvey) {
        //按参数显隐党委研究会议信息
        this.getView().setVisible(bakSurvey, "bakexamineflex");
        //隐藏是否召开党委研究会议
        this.getView().setVisible(false, "bakexamine");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        // Each branch reads the new value back from the model rather than from args, then passes
        // it to its handler.
        String name = args.getProperty().getName();
        if("baksurvey".equals(name)){
            Boolean bakSurvey = (Boolean) getModelVal("baksurvey");
            setHiddenAndCleanBakSurvey(bakSurvey);
        }else if("bakapply".equals(name)){
            Boolean bakApply = (Boolean) getModelVal("bakapply");
            setHiddenAndCleanBakApply(bakApply);
        }else if("baktraininfo".equals(name)){
            Boolean bakTrainInfo = (Boolean) getModelVal("baktraininfo");
            setHiddenAndCleanBakTrainInfo(bakTrainInfo);
        }else if("bakrecominfo".equals(name)){
            Boolean bakRecomInfo = (Boolean) getModelVal("bakrecominfo");

            setHiddenAndCleanBakRecomInfo(bakRecomInfo);
        }else if("bakexamine".equals(name)){

            // Clearing and visibility both follow the checkbox's new value.
            Boolean bakExamine = (Boolean) getModelVal("bakexamine");
            setBakExamine(bakExamine);
        }else if("employee".equals(name)){
            // Choosing an employee lets the domain service fill defaults from the view.
            RESEARCHER_DOMAINSERVICE.initDefaultValue(getView());
        }
    }


    /**
     * 考察对象信息:按勾选显隐，未勾选时清空
     */
    public void setHiddenAndCleanBakSurvey(Boolean bakSurvey) {
        //清空后续选项
        if(!bakSurvey){
            // Unchecking resets the three survey sub-options to false; checking leaves them as
            // they were.
            this.getModel().setValue("researchmeet", Boolean.FALSE);
            this.getModel().setValue("researchtalk", Boolean.FALSE);
            this.getModel().setValue("personfilereview", Boolean.FALSE);
        }
        setVisable("baksurvey");
    }

    /**
     * 申报信息:按勾选显隐，未勾选时清空
     */
    public void setHiddenAndCleanBakApply(Boolean bakApply) {
        //清空后续选项
        if(!bakApply){
            //清空日期
            this.getModel().setValue("appdate", null);
            //清空附件
            AttachmentPanel remeetattachment = this.getControl("appattachment");
            // Each attachment listed by the panel is removed in turn, emptying the application
            // attachments.
            List<Map<String, Object>> attachmentData = remeetattachment.getAttachmentData();
            for (Map<String, Object> attachmentDatum : attachmentData) {
                remeetattachment.remove(attachmentDatum);
            }
        }
        setVisable("bakapply");
    }

    /**
     * 培训经历:按勾选显隐，未勾选时清空
     */
    public void setHiddenAndCleanBakTrainInfo(Boolean bakTrainInfo) {
        //清空后续选项
        if(!bakTrainInfo){
            // Removes every row of the traininfo entry.
            this.getModel().deleteEntryData("traininfo");
        }
        setVisable("baktraininfo");
    }

    /**
     * 推荐信息:按勾选显隐，未勾选时清空
     */
    public void setHiddenAndCleanBakRecomInfo(Boolean bakRecomInfo) {
        //清空后续选项
        if(!bakRecomInfo){

            this.getModel().deleteEntryData("recominfo");
        }
        setVisable("bakrecominfo");
    }
    /**
     * 党委研究会议信息
     */
    public void setBakExamine(Boolean bakExamine) {
        //清空后续选项
        if(!bakExamine){
            //清空会议主题
            this.getModel().setValue("meetsubject",null);
            //会议日期
            this.getModel().setValue("meettime",null);
            //会议地点
            this.getModel().setValue("meetlocation",null);
            //会议结论
            this.getModel().setValue("meetconclusion",null);
            //情况说明
            this.getModel().setValue("partyillustrate",null);
            //相关附件
            AttachmentPanel partyattachment = this.getControl("partyattachment");
            // Same attachment clearing as for the application section, applied to the party
            // meeting attachments.
            List<Map<String, Object>> attachmentData = partyattachment.getAttachmentData();
            for (Map<String, Object> attachmentDatum : attachmentData) {
                partyattachment.remove(attachmentDatum);
            }
        }
        // Because setVisable appends "flex", this call toggles the bakexamineflex panel.
        setVisable("bakexamine");
    }




    /**
     * 设置显隐
     */
    private void setVisable(String key) {
        // The panel key is the checkbox key plus "flex": for example, "baktraininfo" drives
        // "baktraininfoflex", shown when true and hidden when false.
        Boolean bakSurvey = (Boolean) getModelVal(key);
        this.getView().setVisible(bakSurvey, key+"flex");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers this plugin as the employee field's F7 listener so that beforeF7Select runs
        // when the lookup opens.
        BasedataEdit employeeBaseData = this.getControl("employee");
        employeeBaseData.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        final String filedName = beforeF7SelectEvent.getProperty().getName();
        // Only the employee field is handled; every other field falls through unchanged.
        switch (filedName) {
            case "employee":
                RESEARCHER_DOMAINSERVICE.employeeF7(beforeF7SelectEvent, this.getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate formOperate = (AbstractOperate) args.getSource();
        // Save and save-and-new both hand the view and the event args to the domain service check
        // before the operation proceeds; other operations are left alone.
        switch (formOperate.getOperateKey()) {
            case "save":
            case "saveandnew":
                RESEARCHER_DOMAINSERVICE.checkParentDataStatus(this.getView(), args);
                break;
            default:
                break;
        }
    }
}
