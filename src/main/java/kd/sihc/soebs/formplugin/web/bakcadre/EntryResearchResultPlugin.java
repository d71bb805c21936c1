/*
 * Drives a two-step form for entering the results of one research task, whose id arrives as the
 * custom parameter "id". beforeBindData loads the task and its researchers into a planned-person
 * entry and an added-person entry; "nextstep" checks them and calls generateResultPerson to build
 * the per-person report entry, while "prestep" parks that entry in the page cache under
 * "reportinfo" so the next build can reuse it. "complete" runs twice: the first pass is cancelled
 * and either confirms with the user or goes straight to invokeOp, which re-invokes it with the
 * "status" variable set. After a successful save or complete, afterDoOperation copies the panel
 * attachments to each participating researcher record and refreshes the parent list.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.common.utils.AttachmentTransferUtils;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @desc :录入调研结果
 */
public class EntryResearchResultPlugin extends HRDataBaseEdit implements UploadListener, BeforeF7SelectListener {
    /**
     * Services and data helpers are resolved once per class and shared by all form instances;
     * RESEARCHER reads "soebs_researchernew" records, which also own the attachments, and
     * RESEARCHPLAN reads the plan that supplies the group leader and members when no researcher
     * has taken part yet.
     */
    private static final ResearcherQueryService RESEARCHER_QUERY_SERVICE = (ResearcherQueryService) ServiceFactory.getService(ResearcherQueryService.class);
    private static final ResearchTaskQueryService RESEARCH_TASK_QUERY_SERVICE = (ResearchTaskQueryService) ServiceFactory.getService(ResearchTaskQueryService.class);
    private static final ResearcherDomainService RESEARCHER_DOMAIN_SERVICE = ServiceFactory.getService(ResearcherDomainService.class);
    private static final HRBaseServiceHelper RESEARCHER = HRBaseServiceHelper.create("soebs_researchernew");
    private static final HRBaseServiceHelper RESEARCHPLAN = HRBaseServiceHelper.create("soebs_researchplan");
    private static final Log logger = LogFactory.getLog(EntryResearchResultPlugin.class);


    /**
     * Registers this plugin on all four attachment panels, so that removing a file from any of
     * them reaches afterRemove, and on the group member F7.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //调研会议附件
        AttachmentPanel remeetAttachment = this.getView().getControl("remeetattachment");
        remeetAttachment.addUploadListener(this);
        //谈话附件
        AttachmentPanel talkAttachment = this.getView().getControl("talkattachment");
        talkAttachment.addUploadListener(this);
        //档案审阅附件
        AttachmentPanel reviewAttachment = this.getView().getControl("reviewattachment");
        reviewAttachment.addUploadListener(this);
        //上报附件
        AttachmentPanel reportAttachment = this.getView().getControl("reportattachment");
        reportAttachment.addUploadListener(this);

        BasedataEdit groupMember = this.getView().getControl("groupmember");
        groupMember.addBeforeF7SelectListener(this);

        // Turns off F7 batch filling for the reason type column, so a pick there is not spread to
        // other rows.
        BasedataEdit inPlanReasonTypeEdit = this.getView().getControl("inplanreasontype");
        inPlanReasonTypeEdit.setF7BatchFill(false);
    }

    /**
     * Takes one of two paths. After an entry import, only the reason columns are re-locked on the
     * imported rows. Otherwise the whole first step is built from the task: organisation fields,
     * both researcher entries, the research-format checkboxes and the shared meeting, talk, review
     * and group fields.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // "importflag" is set in beforeDoOperation just before "import_entrydata_hr". It is
        // removed before use so that any later bind takes the full loading path again. It also
        // returns early, so imported rows are not overwritten by a reload from the database.
        if(!HRObjectUtils.isEmpty(this.getPageCache().get("importflag"))) {
            this.getPageCache().remove("importflag");
            // 参加调研的计划内人员不可填写原因类别和原因描述
            DynamicObjectCollection inPlanEntity = this.getModel().getEntryEntity("inplanentity");
            for (int i = 0; i < inPlanEntity.size(); i++) {
                if("1".equals(inPlanEntity.get(i).getString("inplanifresearch"))){
                    this.getView().setEnable(Boolean.FALSE,i,new String[]{"inplanreasontype"});
                    this.getView().setEnable(Boolean.FALSE,i,new String[]{"inplandesc"});
                }
            }
            return;
        }else{
            // The form opens on step one, so the step-two containers and their buttons are hidden
            // until "nextstep" passes its checks.
            this.getView().setVisible(false,new String[]{"baksurveyflex","researchreportflex","researchflex",
                    "prestep","save","complete"});
            // The three format checkboxes are read-only here because their values come from the
            // task's researchformatid further down.
            this.getView().setEnable(Boolean.valueOf(false),new String[]{"researchmeet","researchtalk","personfilereview"});
            // The task id must be passed as a Long custom parameter; the same id is read again in
            // several handlers below.
            Long id = (Long) formShowParameter.getCustomParam("id");
            this.getModel().setValue("researchtask", id);  // 调研方案id
            //获取调研方案界面信息
            DynamicObject taskInfo = RESEARCH_TASK_QUERY_SERVICE.queryResearchTasks(Collections.singletonList(id))[0];
            this.getModel().setValue("org", taskInfo.getLong("org_id"));  // 组织
            this.getModel().setValue("adminorg", taskInfo.getLong("adminorg_id"));        // 行政组织
            // 调研人员信息
            DynamicObject[] researchers = RESEARCHER_QUERY_SERVICE.queryAllResearchersByTask(id);
            // 调研人员 根据创建时间排序
            List<DynamicObject> sortedResearchers = Arrays.stream(researchers)
                    .sorted(Comparator.comparing(tmp -> tmp.getDate("createtime"))).collect(Collectors.toList());
            // 人员id
            List<Object> researcherIds = sortedResearchers.stream()
                    .map(researcher -> researcher.getLong("employee_id")).collect(Collectors.toList());
            // 人员任职id
            DynamicObject[] empposRels = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(researcherIds);
            // The merge function keeps the first position when an employee has several
            // main-position rows; without it, Collectors.toMap would throw IllegalStateException
            // on the duplicate key.
            Map<Long, Long> mainPosMap = Arrays.stream(empposRels) // 人员id : 人员任职主岗id
                    .collect(Collectors.toMap(arr -> arr.getLong("employee_id"), arr -> arr.getLong("id"), (k1, k2) -> k1));
            // 分类
            TableValueSetter inPlanPerson = new TableValueSetter();// 计划内调研人员
            TableValueSetter addPerson = new TableValueSetter();// 增加的调研人员
            for (DynamicObject researcher : sortedResearchers) {
                // 人员来源
                if ("0".equals(researcher.getString("personsource"))) {    // 计划人员
                    inPlanPerson.addField("inplanemployee", researcher.getLong("employee_id"));   // 人员ID
                    inPlanPerson.addField("inplanresearcher", researcher.getLong("id"));   // 调研人员ID
                    // This is null when the employee has no main position, which leaves the
                    // position cell empty.
                    inPlanPerson.addField("inplanempposorgrel", mainPosMap.get(researcher.getLong("employee_id")));   // 任职信息
                    inPlanPerson.addField("inplanifresearch", researcher.getString("ifresearch"));   // 是否调研
                    inPlanPerson.addField("inplanreasontype", researcher.getLong("reasontype_id"));   // 原因类别
                    inPlanPerson.addField("inplandesc", researcher.getLocaleString("researcherdesc").getLocaleValue());   // 原因描述
                } else {
                    addPerson.addField("addemployee", researcher.getLong("employee_id"));  // 人员ID
                    addPerson.addField("addcompany", researcher.get("company.id"));        // 公司
                    addPerson.addField("adddepart", researcher.get("adminorg.id"));        // 任职部门
                    addPerson.addField("addposition", researcher.get("position.id"));      // 任职岗位
                    addPerson.addField("addstdposition", researcher.get("stposition.id")); // 标准岗位
                    addPerson.addField("addjob", researcher.get("job.id"));                // 职务
                    addPerson.addField("addresearcher", researcher.getLong("id"));         // 调研人员id
                    addPerson.addField("addcreatetime",researcher.getDate("createtime"));  // 创建时间
                }
            }
            // Creates all rows in one batch, then refreshes both grids so the new rows are shown.
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.batchCreateNewEntryRow("inplanentity", inPlanPerson);
            model.batchCreateNewEntryRow("addpersonentity", addPerson);
            this.getView().updateView("inplanentity");
            this.getView().updateView("addpersonentity");

            // 参加调研的计划内人员不可填写原因类别和原因描述
            DynamicObjectCollection inPlanEntity = this.getModel().getEntryEntity("inplanentity");
            for (int i = 0; i < inPlanEntity.size(); i++) {
                if("1".equals(inPlanEntity.get(i).getString("inplanifresearch"))){
                    this.getView().setEnable(Boolean.FALSE,i,new String[]{"inplanreasontype"});
                    this.getModel().setValue("inplandesc", null, i);
                    this.getView().setEnable(Boolean.FALSE,i,new String[]{"inplandesc"});
                }
            }
            // 按调研方案的调研形式勾选对应复选框
            String[] researchformatids = taskInfo.get("researchformatid").toString().split(",");
            for (String researchformatid : researchformatids) {
                if (HRStringUtils.isNotEmpty(researchformatid)) {
                    if ("0".equals(researchformatid)) {
                        this.getModel().setValue("researchmeet", Boolean.valueOf(true));
                    } else if ("1".equals(researchformatid)) {
                        this.getModel().setValue("researchtalk", Boolean.valueOf(true));
                    } else if ("2".equals(researchformatid)) {
                        this.getModel().setValue("personfilereview", Boolean.valueOf(true));
                    }
                }
            }
            // 按调研形式显示对应的结论列
            this.getView().setVisible((Boolean) this.getModel().getValue("researchmeet"), new String[]{"reremeetconclusion"});
            this.getView().setVisible((Boolean) this.getModel().getValue("researchtalk"), new String[]{"retalkopinion"});
            this.getView().setVisible((Boolean) this.getModel().getValue("personfilereview"), new String[]{"rereviewopinion"});
            // The shared meeting, talk, review and group fields are stored on every researcher
            // record but shown once on the form, so they are taken from the earliest participant
            // (index 0 after the sort).
            List<DynamicObject> researcher = sortedResearchers.stream()
                    .filter(tmp -> "1".equals(tmp.getString("ifresearch"))).collect(Collectors.toList()); // 是参加调研的 人员数据
            if(researcher.size() > 0){
                this.getModel().setValue("remeetsubjcet",researcher.get(0).getLocaleString("remeetsubjcet").getLocaleValue());
                this.getModel().setValue("remeettime",researcher.get(0).get("remeettime"));
                this.getModel().setValue("remeetlocation",researcher.get(0).getLocaleString("remeetlocation").getLocaleValue());
                this.getModel().setValue("remeetillustrate",researcher.get(0).getLocaleString("remeetillustrate").getLocaleValue());
                this.getModel().setValue("talkdate",researcher.get(0).get("talkdate"));
                this.getModel().setValue("talklocation",researcher.get(0).getLocaleString("talklocation").getLocaleValue());
                this.getModel().setValue("talkillustrate",researcher.get(0).getLocaleString("talkillustrate").getLocaleValue());
                this.getModel().setValue("reviewdate",researcher.get(0).get("reviewdate"));
                this.getModel().setValue("reviwer",researcher.get(0).get("reviwer"));
                this.getModel().setValue("reviewillustrate",researcher.get(0).getLocaleString("reviewillustrate").getLocaleValue());
                this.getModel().setValue("groupopinion",researcher.get(0).getLocaleString("groupopinion").getLocaleValue());
                this.getModel().setValue("groupleader",researcher.get(0).get("groupleader"));

                // 小组成员
                DynamicObjectCollection groupmember = this.getModel().getDataEntity(true).getDynamicObjectCollection("groupmember");
                DynamicObjectCollection researcherGroupMember = researcher.get(0).getDynamicObjectCollection("groupmember");
                researcherGroupMember.forEach(obj -> {
                    DynamicObject dynamicObject = groupmember.addNew();
                    dynamicObject.set("fbasedataid", obj.getDynamicObject("fbasedataid"));
                });
            }else{
                // 从调研计划带出调研组信息
                long researchPlanId = taskInfo.getLong("researchplan_id");// 调研计划id
                DynamicObject researchPlanInfo = RESEARCHPLAN.queryOne("id,groupleader,groupmember", new QFilter("id", "=", researchPlanId));
                this.getModel().setValue("groupleader",researchPlanInfo.get("groupleader"));
                // 小组成员
                DynamicObjectCollection groupmember = this.getModel().getDataEntity(true).getDynamicObjectCollection("groupmember");
                DynamicObjectCollection researcherGroupMember = researchPlanInfo.getDynamicObjectCollection("groupmember");
                researcherGroupMember.forEach(obj -> {
                    DynamicObject dynamicObject = groupmember.addNew();
                    dynamicObject.set("fbasedataid",obj.getDynamicObject("fbasedataid"));
                });
            }
        }

    }

    /**
     * Attachments are loaded after binding. The data-changed flag is then reset because the values
     * set during binding would otherwise count as user edits and prompt on close.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setAttachment();
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    /**
     * Only the first change in the change set is read; its row index addresses rows of the report
     * entry or the planned-person entry, depending on which field changed.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData changeSet = e.getChangeSet()[0];
        int rowIndex = changeSet.getRowIndex();
        // When a per-format conclusion changes, the overall result is set to "0" once every
        // checked format's conclusion on that row is "0". For example, with meeting and talk
        // checked, reremeetconclusion "0" and retalkopinion "0" give reresearchresult "0". Only
        // "0" is ever written here, so changing a conclusion to another value leaves the result as
        // it was.
        DynamicObjectCollection reportentity = this.getModel().getEntryEntity("reportentity");
        //各调研形式的结论变化时联动调研结论
        if("reremeetconclusion".equals(e.getProperty().getName()) ||
                "retalkopinion".equals(e.getProperty().getName()) ||
                "rereviewopinion".equals(e.getProperty().getName())){
            // 三种调研形式是否选择 复选框勾选情况
            Boolean  researchMeetFlag = (Boolean) this.getModel().getValue("researchmeet");
            // The three flags are unboxed in the conditions below. When none is checked, no branch
            // matches and the result is left alone.
            Boolean  researchTalkFlag = (Boolean) this.getModel().getValue("researchtalk");
            Boolean  personFileReviewFlag = (Boolean) this.getModel().getValue("personfilereview");

            // 当全选时
            if (researchMeetFlag && researchTalkFlag && personFileReviewFlag) {
                if("0".equals(reportentity.get(rowIndex).getString("reremeetconclusion"))
                        && "0".equals(reportentity.get(rowIndex).getString("retalkopinion"))
                        && "0".equals(reportentity.get(rowIndex).getString("rereviewopinion"))){
                    this.getModel().setValue("reresearchresult","0",rowIndex);
                }
            }else if(researchMeetFlag && researchTalkFlag && !personFileReviewFlag){
                if("0".equals(reportentity.get(rowIndex).getString("reremeetconclusion"))
                        && "0".equals(reportentity.get(rowIndex).getString("retalkopinion"))){
                    this.getModel().setValue("reresearchresult","0",rowIndex);
                }
            }else if(researchMeetFlag && !researchTalkFlag && !personFileReviewFlag){
                if("0".equals(reportentity.get(rowIndex).getString("reremeetconclusion"))){
                    this.getModel().setValue("reresearchresult","0",rowIndex);
                }
            }else if(researchMeetFlag && !researchTalkFlag && personFileReviewFlag){
                if("0".equals(reportentity.get(rowIndex).getString("reremeetconclusion"))
                        && "0".equals(reportentity.get(rowIndex).getString("rereviewopinion"))){
                    this.getModel().setValue("reresearchresult","0",rowIndex);
                }
            }else if(!researchMeetFlag && researchTalkFlag && personFileReviewFlag){
                if("0".equals(reportentity.get(rowIndex).getString("retalkopinion"))
                        && "0".equals(reportentity.get(rowIndex).getString("rereviewopinion"))){
                    this.getModel().setValue("reresearchresult","0",rowIndex);
                }
            }else if(!researchMeetFlag && researchTalkFlag && !personFileReviewFlag){
                if("0".equals(reportentity.get(rowIndex).getString("retalkopinion"))){
                    this.getModel().setValue("reresearchresult","0",rowIndex);
                }
            }else if(!researchMeetFlag && !researchTalkFlag && personFileReviewFlag){
                if("0".equals(reportentity.get(rowIndex).getString("rereviewopinion"))){
                    this.getModel().setValue("reresearchresult","0",rowIndex);
                }
            }
        }
        // Switching a planned person to participating ("1") locks and clears both reason fields.
        // Any other value unlocks them for entry, matching the rule nextstep enforces.
        if ("inplanifresearch".equals(e.getProperty().getName())) {
            DynamicObjectCollection inPlanEntity = this.getModel().getEntryEntity("inplanentity");
            if("1".equals(inPlanEntity.get(rowIndex).getString("inplanifresearch"))){
                this.getView().setEnable(Boolean.FALSE,rowIndex,new String[]{"inplanreasontype"});
                this.getView().setEnable(Boolean.FALSE,rowIndex,new String[]{"inplandesc"});
                this.getModel().setValue("inplanreasontype", null, rowIndex);
                this.getModel().setValue("inplandesc", null, rowIndex);
            }else{
                this.getView().setEnable(Boolean.TRUE,rowIndex,new String[]{"inplanreasontype"});
                this.getView().setEnable(Boolean.TRUE,rowIndex,new String[]{"inplandesc"});
            }
        }
    }

    /**
     * Dispatches on the operation key. Some operations are cancelled here and re-run later through
     * a confirm dialog or invokeOp; an option variable marks the re-run so it passes through.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        //获取toolbar的operateKey
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        //调研人员实体
        DynamicObjectCollection inPlanEntity = this.getModel().getEntryEntity("inplanentity");
        DynamicObjectCollection addPersonEntity = this.getModel().getEntryEntity("addpersonentity");
        // 下一步
        if ("nextstep".equals(operateKey)) {
            // Counts planned rows marked as participating; rows with "0" or no value are left out.
            List<DynamicObject> inPlanIfResearch = inPlanEntity.stream()
                    .filter(tmp -> "1".equals(tmp.getString("inplanifresearch")))
                    .collect(Collectors.toList()); // 计划内 参加调研的

            // Step two needs at least one person, so either an added row or a participating
            // planned row must exist.
            if(addPersonEntity.size() < 1 && inPlanIfResearch.size() < 1){
                this.getView().showTipNotification(ResManager.loadKDString("没有可录入调研结果的调研人员，请核对调研人员名单。",
                        "EntryResearchResultPlugin_1", "sihc-soebs-formplugin"));
                return;
            }
            //计划内人员存在“是否参加调研”为否的行时，原因分类必填
            if(inPlanEntity.size() > 0){
                for (int i = 0; i < inPlanEntity.size(); i++) {
                    // A basedata id of 0 means no reason type is chosen. Only rows explicitly set
                    // to "0" are checked; rows with an empty participation value pass.
                    if("0".equals(inPlanEntity.get(i).getString("inplanifresearch")) && 0L == inPlanEntity.get(i).getLong("inplanreasontype_id")){
                        this.getView().showTipNotification(ResManager.loadKDString("请按要求填写原因分类。","EntryResearchResultPlugin_2", "sihc-soebs-formplugin"));
                        return;
                    }
                }
            }
            //隐藏第一步相关界面
            this.getView().setVisible(false,new String[]{"pageone","nextstep"});
            //显示第二步界面及3个复选框
            this.getView().setVisible(true,new String[]{"baksurveyflex","researchreportflex","researchflex","prestep","save","complete"});
            this.getView().setVisible(true,new String[]{"researchmeet","researchtalk","personfilereview"});
            //生成调研成果人员实体
            this.generateResultPerson();
        }else if("prestep".equals(operateKey)){
            //显示界面1
            this.getView().setVisible(true,new String[]{"pageone","nextstep"});
            //隐藏界面2
            this.getView().setVisible(false,new String[]{"baksurveyflex","researchreportflex","researchflex",
                    "prestep","save","complete"});
            //将界面2中的数据暂缓在缓存中，以备后期恢复
            this.getPageCache().put("reportinfo", SerializationUtils.serializeToBase64(this.getModel().getEntryEntity("reportentity")));
            //清空界面2数据
            this.getModel().deleteEntryData("reportentity");

        }else if("deleteentry".equals(operateKey)){
            //增加调研人员是否包含调研过的人员
            boolean flag = false;
            // Only the selected rows of the added-person grid are checked. A non-zero
            // addresearcher_id means the row is backed by a stored researcher record; rows without
            // one are deleted without a prompt.
            EntryGrid addpersonentity = this.getControl("addpersonentity");
            int[] selectRows = addpersonentity.getSelectRows();
            for(int i:selectRows){
                if(0L != addPersonEntity.get(i).getLong("addresearcher_id")){
                    flag = true;
                }
            }
            //如果包含调研过的人员，弹出确认框，“删除后将无法恢复，是否继续操作？”
            if(Boolean.TRUE.booleanValue() == flag){
                // The re-run from confirmCallBack carries isDeleteConfirm "false", which lets the
                // deletion proceed; the first attempt has no such variable and is cancelled so the
                // user can confirm.
                boolean containsVariable = formOperate.getOption().containsVariable("isDeleteConfirm");
                if (containsVariable) {
                    if ("false".equals(formOperate.getOption().getVariableValue("isDeleteConfirm"))) {
                        return;
                    }
                }
                args.setCancel(true);
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("deleteentry", this);
                this.getView().showConfirm(ResManager.loadKDString("删除后将无法恢复，是否继续操作？","EntryResearchResultPlugin_0", "sihc-soebs-formplugin"),
                        MessageBoxOptions.OKCancel, ConfirmTypes.Delete, confirmCallBackListener);
            }
        }else if("import_entrydata_hr".equals(operateKey)){
            /*
            *  导入后页面会刷新，在页面缓存中记录 importflag，
            *  刷新后加载数据时据此将参加调研的行的【原因类别】和【原因描述】设为不可编辑
            */
            this.getPageCache().put("importflag","true");
        }else if("complete".equals(operateKey)){
            // The first "complete" has no "status" variable and is always cancelled here. It then
            // goes through the dialog below or straight to invokeOp, whose re-run sets "status"
            // and so skips this block.
            OperateOption option = formOperate.getOption();
            if(!option.containsVariable("status")){
                args.setCancel(true);
                DynamicObjectCollection reportEntity = this.getModel().getEntryEntity("reportentity");
                // Rows whose overall result is "1" are the people who passed.
                List<DynamicObject> reresearchResult = (List<DynamicObject>) reportEntity.stream()
                        .filter(tmp -> "1".equals(tmp.getString("reresearchresult")))
                        .collect(Collectors.toList());// 调研结果为 通过的

                // 如果所有调研人员结论都是不通过，弹框提示 终止任务，否则正常走调研结果
                if (reresearchResult.isEmpty()) {
                    ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("stopTask", this);
                    // Button captions are keyed by the integer value of each MessageBoxResult.
                    Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
                    btnNameMaps.put(MessageBoxResult.Yes.getValue(),ResManager.loadKDString("完成结果录入","EntryResearchResultPlugin_4", "sihc-soebs-formplugin"));
                    btnNameMaps.put(MessageBoxResult.No.getValue(),ResManager.loadKDString("终止任务","EntryResearchResultPlugin_3", "sihc-soebs-formplugin"));
                    this.getView().showConfirm(ResManager.loadKDString("所有调研人员的结论均为不通过，确认继续完成调研或终止任务？","EntryResearchResultPlugin_5", "sihc-soebs-formplugin"),"", MessageBoxOptions.YesNoCancel, ConfirmTypes.Default, confirmCallBackListener,btnNameMaps);
                } else {
                    invokeOp("allow");
                }
                // Resets the changed flag so the cancelled operation does not leave the form
                // marked as edited.
                this.getModel().setDataChanged(false);
            }
        }else if("saveresult".equals(operateKey)){
            // 判断调研方案是否为 调研中 否则 不可以操作
            DynamicObject taskInfo = RESEARCH_TASK_QUERY_SERVICE
                    .queryResearchTask((Long) this.getView().getFormShowParameter().getCustomParam("id"));
            String taskStatus = taskInfo.getString("taskstatus");
            if(!"0".equals(taskStatus)){
                args.setCancel(true);
                this.getView().getParentView().showTipNotification(ResManager.loadKDString("仅支持对调研方案状态为“调研中”的数据进行操作。","ResearchTaskListPlugin_1", "sihc-soebs-formplugin",
                        new Object[0]));
                this.getModel().setDataChanged(false);
                // On rejection the form closes and the parent list is refreshed. sendFormAction
                // pushes the parent view's queued actions, since the parent is not the view
                // handling this request.
                this.getView().close();
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        super.afterDoOperation(afterDoOperationEventArgs);
        //获取toolbar的operateKey
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 获取formOperate
        AbstractOperate formOperate = (AbstractOperate) afterDoOperationEventArgs.getSource();
        OperateOption option = formOperate.getOption();
        //人员录入
        if("addperson".equals(operateKey)){
            // The added-person F7 opens after the "addperson" operation; the selection comes back
            // in closedCallBack under action id "addperson".
            openHrpiEmployeeF7();
        }else if("saveresult".equals(operateKey)){
            // The flag is reset before the result is checked, so closing after a failed save
            // raises no unsaved-changes prompt.
            this.getModel().setDataChanged(false);
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (operationResult == null || !operationResult.isSuccess()) {
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("保存失败。","EntryResearchResultPlugin_10", "sihc-soebs-formplugin"));
                return;
            }
            //保存上传的附件
            this.uploadAttachments();
            this.refreshList();
        }else if("complete".equals(operateKey)){
            this.getModel().setDataChanged(false);
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            // "flag" is the variable invokeOp puts on the option, and it selects which success or
            // failure message goes to the parent view; a failed run returns before attachments are
            // touched.
            if("allow".equals(option.getVariableValue("flag"))){
                if (operationResult == null || !operationResult.isSuccess()) {
                    this.getView().getParentView().showErrorNotification(ResManager.loadKDString("完成结果录入失败。","EntryResearchResultPlugin_6", "sihc-soebs-formplugin"));
                    return;
                }
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("完成结果录入成功。","EntryResearchResultPlugin_7", "sihc-soebs-formplugin"));
            }else if("noAllow".equals(option.getVariableValue("flag"))){
                if (operationResult == null || !operationResult.isSuccess()) {
                    this.getView().getParentView().showErrorNotification(ResManager.loadKDString("终止任务失败。","EntryResearchResultPlugin_8", "sihc-soebs-formplugin"));
                    return;
                }
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("终止任务成功。","EntryResearchResultPlugin_9", "sihc-soebs-formplugin"));
            } 
            //保存上传的附件
            this.uploadAttachments();
            this.refreshList();
        }
    }

    /**
     * Handles the employee F7 closing. The selected employees are appended to the added-person
     * entry, reusing a stored researcher id where one exists.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long id = (Long) formShowParameter.getCustomParam("id");
        if ("addperson".equals(closedCallBackEvent.getActionId())) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            DynamicObjectCollection addPersonEntity = this.getModel().getEntryEntity("addpersonentity");
            int addPersonEntityCount = addPersonEntity.size();
            int selectedCount = 0;
            if(!HRObjectUtils.isEmpty(returnData)){
                selectedCount = returnData.size();
            }
            if(!HRObjectUtils.isEmpty(returnData)){
                // Caps the added-person entry at 1000 rows including the new picks: 995 existing
                // rows plus 10 selected gives 1005, so a tip is shown and nothing is added.
                if(addPersonEntityCount + selectedCount > 1000){
                    this.getView().showTipNotification(ResManager.loadKDString("最多支持1000个调研人员。",
                            "BakResearchPlanPlugin_8", "sihc-soebs-formplugin"));
                    return;
                }
                List<Object> employees = returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
                // 查询所选员工在该调研方案下待调研状态的调研人员
                DynamicObject[] researcherInfo = RESEARCHER.loadDynamicObjectArray(new QFilter("employee", "in", employees)
                        .and("researchtask","=",id).and("surverystatus","=","A").toArray());
                // 之前调研过的人 key是员工. value是调研人员id
                Map<Long, Long> researcherMap = Arrays.stream(researcherInfo)
                        .collect(Collectors.toMap(arr -> arr.getLong("employee_id"), arr -> arr.getLong("id"), (k1, k2) -> k1));

                // 查询所有员工任职信息
                DynamicObject[] empposRels = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(employees);
                // The merge keeps the first main position per employee. A missing position leaves
                // the organisation cells empty through the null checks below.
                Map<Long, DynamicObject> mainPosMap = Arrays.stream(empposRels) // 人员id : 任职
                        .collect(Collectors.toMap(arr -> arr.getLong("employee_id"), Function.identity(), (k1, k2) -> k1));
                TableValueSetter researcherTVS = new TableValueSetter();
                returnData.forEach(entry -> {
                    // The selected row's primary key is the employee id, used for all the lookups
                    // below.
                    researcherTVS.addField("addemployee", entry.getPrimaryKeyValue());   // 人员ID
                    DynamicObject dynamicObject = mainPosMap.get(entry.getPrimaryKeyValue());
                    researcherTVS.addField("addcompany", dynamicObject == null ? null : dynamicObject.get("company.id"));        // 公司
                    researcherTVS.addField("adddepart", dynamicObject == null ? null : dynamicObject.get("adminorg.id"));        // 任职部门
                    researcherTVS.addField("addposition", dynamicObject == null ? null : dynamicObject.get("position.id"));      // 任职岗位
                    researcherTVS.addField("addstdposition", dynamicObject == null ? null : dynamicObject.get("stdposition.id")); // 标准岗位
                    researcherTVS.addField("addjob", dynamicObject == null ? null : dynamicObject.get("job.id"));                // 职务
                    // Both columns get a value on every row, so mixed rows stay aligned.
                    if(researcherMap.containsKey(entry.getPrimaryKeyValue())){
                        researcherTVS.addField("addresearcher",researcherMap.get(entry.getPrimaryKeyValue()));  // 调研人员id
                        researcherTVS.addField("addcreatetime",null);
                    }else{
                        researcherTVS.addField("addresearcher",null);
                        researcherTVS.addField("addcreatetime",new Date());  // 创建时间
                    }
                });
                // All picked rows are created in one batch and then the grid is refreshed.
                AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
                model.batchCreateNewEntryRow("addpersonentity",researcherTVS);
                this.getView().updateView("addpersonentity");
            }
        }
    }

    /**
     * Routes confirm answers. Yes on "deleteentry" re-runs the delete with isDeleteConfirm
     * "false". Yes on "stopTask" re-runs complete with flag "allow". No on "stopTask" opens the
     * stop-task form. Any other answer does nothing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (MessageBoxResult.Yes.equals(result) && "deleteentry".equals(callBackId)) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("isDeleteConfirm","false");
            this.getView().invokeOperation("deleteentry",operateOption);
        }else if (MessageBoxResult.Yes.equals(result) && "stopTask".equals(callBackId)) {
            invokeOp("allow");
        }else if (MessageBoxResult.No.equals(result) && "stopTask".equals(callBackId)) {
            openStopTaskForm();
        }
    }

    /**
     * Removing a file from any panel deletes the attachment with the same uid from every
     * researcher listed in the report entry, because uploadAttachments gives each participant a
     * copy of the panel files.
     */
    @Override
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
        DynamicObjectCollection reportentity = this.getModel().getEntryEntity("reportentity");
        List<Long> researcherIds = reportentity.stream()
                .map(tmp -> tmp.getLong("reresearcher_id")).collect(Collectors.toList());
        // With no report rows there are no researcher ids, so nothing is removed.
        if(researcherIds.size() < 1){
            return;
        }
        for (Long id : researcherIds) {
            Object[] urls = evt.getUrls();
            // Only the first entry of the removed-file list is read, and only when it carries a
            // "uid" key.
            if(((LinkedHashMap)urls[0]).containsKey("uid")){
                Object uid = ((LinkedHashMap)urls[0]).get("uid");
                AttachmentServiceHelper.remove("soebs_researchernew",id,uid);
            }
        }
    }

    /**
     * Fills the four panels from the first researcher returned for the task. That record is
     * representative because uploadAttachments stores the same panel files on every participant.
     */
    private void setAttachment(){
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long id = (Long) formShowParameter.getCustomParam("id");
        // Sets the task field again from the custom parameter, so attachments and the task field
        // agree even on the import path, which skips the full load.
        this.getModel().setValue("researchtask", id);
        DynamicObject[] researchers = RESEARCHER_QUERY_SERVICE.queryResearchersByTask4Attachments(id);
        if(!HRObjectUtils.isEmpty(researchers) && researchers.length > 0){
            this.setAttach(researchers[0].getLong("id"), "remeetattachment");
            this.setAttach(researchers[0].getLong("id"), "talkattachment");
            this.setAttach(researchers[0].getLong("id"), "reviewattachment");
            this.setAttach(researchers[0].getLong("id"), "reportattachment");
        }
    }

    // 打开员工F7，排除当前调研人员及在调研中的人员，并限定在数据范围内
    private void openHrpiEmployeeF7() {
        // 员工过滤的F7数据包
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("hrpi_empf7redlistvague", true);
        // Shows the employee F7 list inside the query-list F7 form with multi-select. nameKey and
        // numberKey tell it which fields to display, and closing returns to closedCallBack as
        // "addperson".
        showListForm.setFormId("hrcs_querylistf7");
        showListForm.setShowApproved(false);
        showListForm.setShowUsed(true);
        showListForm.setCustomParam("nameKey", "person.name");
        showListForm.setCustomParam("numberKey", "person.number");
        showListForm.setCloseCallBack(new CloseCallBack(this, "addperson"));
        DynamicObjectCollection addPersonEntity = this.getModel().getEntryEntity("addpersonentity");
        // Employee ids already in the added-person grid are collected here; they are used to
        // detect added people who were deleted from the grid.
        List<Long> addemployeeIds = addPersonEntity.stream()
                .map(tmp -> tmp.getLong("addemployee_id")).collect(Collectors.toList());
        DynamicObjectCollection inPlanEntity = this.getModel().getEntryEntity("inplanentity");
        DynamicObject[] researchers = RESEARCHER_QUERY_SERVICE.queryAllResearchersByTask(
                (Long) this.getView().getFormShowParameter().getCustomParam("id"));
        // Stored records with personsource "1" are the added people of this task. Those no longer
        // in the grid were deleted in this session and must become selectable again.
        List<Long> addPersonEmployeeId = Arrays.stream(researchers)
                .filter(tmp -> "1".equals(tmp.getString("personsource")))
                .map(tmp -> tmp.getLong("employee_id")).collect(Collectors.toList());
        // 删除的调研人员
        List<Long> deletedPerson = addPersonEmployeeId.stream()
                .filter(id -> !addemployeeIds.contains(id)).collect(Collectors.toList());
        // The exclusion list is built from everyone in both entries plus every employee currently
        // under research in any task. The deleted added people are then removed from it. For
        // example, if stored added people are A and B and the grid holds only A, then B is removed
        // from the exclusion list even if B appears in the in-progress set.
        List<Long> researcherEmployeeIds = new ArrayList<>(addPersonEntity.size());
        addPersonEntity.forEach(entity -> researcherEmployeeIds.add(entity.getLong("addemployee_id")));
        inPlanEntity.forEach(entity -> researcherEmployeeIds.add(entity.getLong("inplanemployee_id")));
        Set<Long> allInWayEmployees = RESEARCHER_DOMAIN_SERVICE.getAllInWayEmployees(); // 当前在调研中的人员
        researcherEmployeeIds.addAll(allInWayEmployees);
        // 排除已经删除的人员
        researcherEmployeeIds.removeAll(deletedPerson);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        DynamicObject taskInfo = RESEARCH_TASK_QUERY_SERVICE.queryResearchTasks(Collections.singletonList(formShowParameter.getCustomParam("id")))[0];
        Long adminorgId = taskInfo.getLong("adminorg_id"); // 行政组织
        BakEmployeeApplicationService service = ServiceFactory.getService(BakEmployeeApplicationService.class);
        // Employees within the user's data scope for the task's administrative organisation and
        // this app; every F7 filter below is restricted to them.
        List<Long> employeeIdList = service.matchAuthorScopeEmployee(adminorgId, getView().getFormShowParameter().getAppId());
        QFilter matchDataRule = new QFilter("id", "in", employeeIdList);

        // With no employee in scope, the F7 is not shown and a tip asks the user to add people
        // first.
        if (Objects.isNull(employeeIdList) || employeeIdList.isEmpty()) {
            getView().showTipNotification(
                    ResManager.loadKDString("当前人事管理组织下无人员，请先添加人员。", "ReportApprovalPlugin_1", "sihc-soebs-formplugin"));
        } else {
            // The "not in" filter is added only when there is something to exclude.
            if (researcherEmployeeIds.size() > 0) {
                // 过滤掉当前调研的人员且满足数据范围
                QFilter qFilter = new QFilter("id", "not in", researcherEmployeeIds);
                showListForm.getListFilterParameter().setFilter(qFilter.and(matchDataRule));
            } else {
                showListForm.getListFilterParameter().setFilter(matchDataRule);
            }
            this.getView().showForm(showListForm);
        }
    }

    // 生成调研成果人员列表
    private void generateResultPerson(){
        // Builds the report entry for step two. Its people are the participating planned people
        // plus every added person. Conclusions come from the rows cached by "prestep" when
        // present, otherwise from stored researcher records, and otherwise default to "1".
        // Organisation fields come from the stored record when there is one, otherwise from the
        // employee's main position.
        DynamicObjectCollection reportentity = new DynamicObjectCollection();
        // 从缓存中取出调研成果数据，如果有，说明已经录入，这部分数据可以复用
        if(!HRObjectUtils.isEmpty(this.getPageCache().get("reportinfo"))){
            reportentity = (DynamicObjectCollection) SerializationUtils
                    .deSerializeFromBase64(this.getPageCache().get("reportinfo"));
        }
        // 进入下个界面的调研结果的人员集合
        List<Object> resultPersonEmployeeId = new ArrayList<>(2);
        List<Long> resultPersonIds = new ArrayList<>(2);
        // 计划内调研人员和增加的调研人员
        DynamicObjectCollection inplanentity = this.getModel().getEntryEntity("inplanentity");
        DynamicObjectCollection addpersonentity = this.getModel().getEntryEntity("addpersonentity");
        // 计划内人员数据中移除“是否参加调研”为“否”的记录，
        for (DynamicObject inplan : inplanentity) {
            if("1".equals(inplan.getString("inplanifresearch"))){
                resultPersonEmployeeId.add(inplan.getLong("inplanemployee_id"));
                resultPersonIds.add(inplan.getLong("inplanresearcher_id"));
            }
        }
        // 同时将增加的调研人员包含进入
        for (DynamicObject add : addpersonentity) {
            resultPersonEmployeeId.add(add.getLong("addemployee_id"));
            if(0L != add.getLong("addresearcher_id")){
                resultPersonIds.add(add.getLong("addresearcher_id"));
            }
        }
        // Stored researcher records, keyed by employee id with the first record kept on a
        // duplicate, supply saved conclusions and organisation fields.
        DynamicObject[] resultPerson = RESEARCHER.loadDynamicObjectArray(new QFilter("id", "in", resultPersonIds).toArray());
        Map<Long, DynamicObject> empReMap = Arrays.stream(resultPerson)
                .collect(Collectors.toMap(arr -> arr.getLong("employee_id"), arr -> arr, (k1, k2) -> k1));

        // 查询所有任职信息
        DynamicObject[] empposRels = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(resultPersonEmployeeId);
        Map<Long, DynamicObject> mainPosMap = Arrays.stream(empposRels) // 人员id : 人员主岗任职
                .collect(Collectors.toMap(arr -> arr.getLong("employee_id"), arr -> arr, (k1, k2) -> k1));
        TableValueSetter researcherTVS = new TableValueSetter(); // 调研成果人员
        // Employees that have a stored record; membership decides between the saved-values branch
        // and the defaults branch below.
        List<Long> employeeIds = Arrays.stream(resultPerson).map(tmp -> tmp.getLong("employee_id")).collect(Collectors.toList());
        // 将人员查询出来并插入到调研成果表中
        if(HRObjectUtils.isEmpty(reportentity) || reportentity.size() < 1){
            resultPersonEmployeeId.forEach(entry -> {
                researcherTVS.addField("reemployee",entry);  // 人员ID
                if(!HRObjectUtils.isEmpty(mainPosMap.get(entry))){
                    researcherTVS.addField("reempposorgrel",mainPosMap.get(entry).getLong("id"));  // 任职信息ID
                }
                if(employeeIds.contains(entry)){
                    // 已有调研人员记录，取其已录入的结论
                    DynamicObject researcherInfo = empReMap.get(entry);
                    if((Boolean)this.getModel().getValue("researchmeet")){
                        // Only conclusions for checked formats are filled. An empty saved value
                        // falls back to "1": a record with remeetconclusion "" gets "1", while a
                        // saved "0" stays "0".
                        researcherTVS.addField("reremeetconclusion",HRStringUtils.isEmpty(researcherInfo.getString("remeetconclusion")) ? "1" : researcherInfo.getString("remeetconclusion"));
                    }
                    if((Boolean)this.getModel().getValue("researchtalk")){
                        researcherTVS.addField("retalkopinion",HRStringUtils.isEmpty(researcherInfo.getString("talkopinion")) ? "1" : researcherInfo.getString("talkopinion"));
                    }
                    if((Boolean)this.getModel().getValue("personfilereview")){
                        researcherTVS.addField("rereviewopinion",HRStringUtils.isEmpty(researcherInfo.getString("reviewopinion")) ? "1" : researcherInfo.getString("reviewopinion"));
                    }
                    // 调研结论
                    researcherTVS.addField("reresearchresult",HRStringUtils.isEmpty(researcherInfo.getString("researchconclusion")) ? "1" : researcherInfo.getString("researchconclusion"));
                    researcherTVS.addField("redesc",researcherInfo.getString("rereportdesc"));    //描述
                    researcherTVS.addField("reresearcher",researcherInfo.getString("id"));  // 调研人员id
                    researcherTVS.addField("recompany",researcherInfo.getLong("company_id"));  // 公司ID
                    researcherTVS.addField("redepartment",researcherInfo.getLong("adminorg_id"));  // 任职部门
                    researcherTVS.addField("reposition",researcherInfo.getLong("position_id"));  // 任职岗位
                    researcherTVS.addField("restdposition",researcherInfo.getLong("stposition_id"));  // 标准岗位
                    researcherTVS.addField("rejob",researcherInfo.getLong("job_id"));  // 职务
                }else{
                    // 无调研人员记录，组织信息取自任职信息
                    DynamicObject empposInfo = mainPosMap.get(entry);
                    // 默认选中通过
                    if((Boolean)this.getModel().getValue("researchmeet")){
                        researcherTVS.addField("reremeetconclusion","1");
                    }
                    if((Boolean)this.getModel().getValue("researchtalk")){
                        researcherTVS.addField("retalkopinion","1");
                    }
                    if((Boolean)this.getModel().getValue("personfilereview")){
                        researcherTVS.addField("rereviewopinion","1");
                    }
                    // 调研结论 默认为选中通过
                    researcherTVS.addField("reresearchresult","1");
                    // 如果基线任职信息不为空则给以下字段赋值，否则不赋值
                    if(!HRObjectUtils.isEmpty(empposInfo)){
                        researcherTVS.addField("recompany",empposInfo.getLong("company_id"));
                        researcherTVS.addField("redepartment",empposInfo.getLong("adminorg_id"));
                        researcherTVS.addField("reposition",empposInfo.getLong("position_id"));
                        researcherTVS.addField("restdposition",empposInfo.getLong("stdposition_id"));
                        researcherTVS.addField("rejob",empposInfo.getLong("job_id"));
                    }
                }
            });
        }else{
            // 当reportentity不为空时，以缓存的数据为基准
            Map<Long, DynamicObject> personMap = (Map<Long, DynamicObject>) reportentity
                    .stream().collect(Collectors.toMap(arr -> arr.getLong("reemployee_id"),
                            arr -> arr,(k1, k2) -> k1));
            resultPersonEmployeeId.forEach(entry -> {
                researcherTVS.addField("reemployee",entry);  // 人员ID
                if(!HRObjectUtils.isEmpty(mainPosMap.get(entry))){
                    researcherTVS.addField("reempposorgrel",mainPosMap.get(entry).getLong("id"));  // 任职信息ID
                }
                // Organisation fields always come from the stored record when one exists, even
                // when conclusions come from the cache.
                DynamicObject researcherInfo = empReMap.get(entry); // 调研人员
                if(null != researcherInfo){
                    researcherTVS.addField("recompany",researcherInfo.getLong("company_id"));  // 公司ID
                    researcherTVS.addField("redepartment",researcherInfo.getLong("adminorg_id"));  // 任职部门
                    researcherTVS.addField("reposition",researcherInfo.getLong("position_id"));  // 任职岗位
                    researcherTVS.addField("restdposition",researcherInfo.getLong("stposition_id"));  // 标准岗位
                    researcherTVS.addField("rejob",researcherInfo.getLong("job_id"));  // 职务
                }else{
                    DynamicObject empposInfo = mainPosMap.get(entry);
                    if(!HRObjectUtils.isEmpty(empposInfo)){
                        researcherTVS.addField("recompany",empposInfo.getLong("company_id"));
                        researcherTVS.addField("redepartment",empposInfo.getLong("adminorg_id"));
                        researcherTVS.addField("reposition",empposInfo.getLong("position_id"));
                        researcherTVS.addField("restdposition",empposInfo.getLong("stdposition_id"));
                        researcherTVS.addField("rejob",empposInfo.getLong("job_id"));
                    }
                }
                DynamicObject reportInfo = personMap.get(entry);
                if(null != reportInfo){
                    if((Boolean)this.getModel().getValue("researchmeet")){
                        researcherTVS.addField("reremeetconclusion",reportInfo.getString("reremeetconclusion"));
                    }
                    if((Boolean)this.getModel().getValue("researchtalk")){
                        researcherTVS.addField("retalkopinion",reportInfo.getString("retalkopinion"));
                    }
                    if((Boolean)this.getModel().getValue("personfilereview")){
                        researcherTVS.addField("rereviewopinion",reportInfo.getString("rereviewopinion"));
                    }
                    // The cached row's result, description and researcher id are copied as they
                    // were left before "prestep".
                    researcherTVS.addField("reresearchresult",reportInfo.getString("reresearchresult"));
                    researcherTVS.addField("redesc",reportInfo.getString("redesc"));    //描述
                    researcherTVS.addField("reresearcher",reportInfo.getLong("reresearcher_id"));  // 调研人员id
                }else{
                    // 如果为空 表示新增的数据；已有调研人员记录时取其已录入的结论
                    if((Boolean)this.getModel().getValue("researchmeet")){
                        // A person not in the cache gets saved conclusions when a stored record
                        // exists, otherwise "1", using the same empty-value fallback as the first
                        // branch.
                        researcherTVS.addField("reremeetconclusion",null == researcherInfo || HRStringUtils.isEmpty(researcherInfo.getString("remeetconclusion")) ? "1" : researcherInfo.getString("remeetconclusion"));
                    }
                    if((Boolean)this.getModel().getValue("researchtalk")){
                        researcherTVS.addField("retalkopinion",null == researcherInfo || HRStringUtils.isEmpty(researcherInfo.getString("talkopinion")) ? "1" : researcherInfo.getString("talkopinion"));
                    }
                    if((Boolean)this.getModel().getValue("personfilereview")){
                        researcherTVS.addField("rereviewopinion",null == researcherInfo || HRStringUtils.isEmpty(researcherInfo.getString("reviewopinion")) ? "1" : researcherInfo.getString("reviewopinion"));
                    }
                    // 调研结论
                    researcherTVS.addField("reresearchresult",null == researcherInfo || HRStringUtils.isEmpty(researcherInfo.getString("researchconclusion")) ? "1" : researcherInfo.getString("researchconclusion"));
                    researcherTVS.addField("redesc",null == researcherInfo ? null : researcherInfo.getString("rereportdesc"));    //描述
                    researcherTVS.addField("reresearcher",null == researcherInfo ? null : researcherInfo.getLong("id"));  // 调研人员id
                }
            });
        }
        // The entry was emptied by "prestep" or never filled before, so the batch forms the whole
        // report entry.
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        model.batchCreateNewEntryRow("reportentity",researcherTVS);
        this.getView().updateView("reportentity");
    }

    // 保存成功后 保存调研成果附件
    private void uploadAttachments(){
        // Reads, after the save, every researcher of the task with ifresearch "1". Each one
        // receives the contents of all four panels.
        DynamicObject[] researchers = RESEARCHER.loadDynamicObjectArray(new QFilter("researchtask", "=", this.getView().getFormShowParameter()
                .getCustomParam("id")).and("ifresearch", "=", "1").toArray());
        List<Long> ids = Arrays.stream(researchers)
                .map(tmp -> tmp.getLong("id")).collect(Collectors.toList());
        // With no participant there is no record to hold the files.
        if(ids.isEmpty()){
            return;
        }
        for (Long id : ids) {
            this.saveNewAttachment(id, "remeetattachment");
            this.saveNewAttachment(id, "talkattachment");
            this.saveNewAttachment(id, "reviewattachment");
            this.saveNewAttachment(id, "reportattachment");
        }
    }

    // 为调研人员附件赋值
    private void setAttach(Long pkId,String attachPanle){
        // Reads every stored attachment of the researcher for this panel. When the form was opened
        // with a "researcherTaskId" parameter they are bound for display; otherwise they are
        // handed to the panel's upload.
        AttachmentPanel attachmentPanel = this.getControl(attachPanle);
        List<Map<String, Object>> attachmentDatas = AttachmentServiceHelper.getAttachments("soebs_researchernew", pkId,
                attachPanle, true);//获取所有的附件
        if (this.getView().getFormShowParameter().getCustomParam("researcherTaskId") != null) {
            attachmentPanel.bindData(attachmentDatas);
        }else{
            attachmentPanel.upload(attachmentDatas);
        }
    }

    // 给调研人员保存附件
    private void saveNewAttachment(Long id, String attachmentKey ) {
        // Copies one panel's files onto one researcher record; a missing panel or an empty panel
        // means nothing to do.
        AttachmentPanel remeetAttachment = this.getControl(attachmentKey);
        if(remeetAttachment == null){
            return;
        }
        List<Map<String, Object>> remeetAttachmentData = remeetAttachment.getAttachmentData();
        if(remeetAttachmentData.isEmpty()){
            return;
        }
        Iterator<Map<String, Object>> iterator = remeetAttachmentData.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> next = iterator.next();
            // A non-temporary file is already stored, typically on another researcher. If the
            // target already holds its uid, it is dropped from the list to avoid a duplicate;
            // otherwise its URL is decoded and turned back into a file-service path so it can be
            // attached again.
            if (!AttachmentServiceHelper.isTempAttachment(next)) {
                List<Map<String, Object>> newAttachments = AttachmentServiceHelper.getAttachments("soebs_researchernew", id, attachmentKey);
                List<String> uidList = newAttachments.stream().map(map -> (String) map.get("uid")).collect(Collectors.toList());
                if (!newAttachments.isEmpty()) {
                    //过滤已经存在的附件(通过附件uid判断)
                    if (uidList.contains(next.get("uid"))) {
                        iterator.remove();
                        continue;
                    }
                    try {
                        next.put("url", AttachmentTransferUtils.getPathfromDownloadUrl(URLDecoder.decode(String.valueOf(next.get("url")), "UTF-8")));
                    } catch (IOException e) {
                        // When decoding fails, the error is logged and the file keeps its original
                        // URL.
                        logger.error("EntryResearchResultPlugin save attachment when no exist current attachment error info", e);
                    }
                } else {
                    try {
                        next.put("url", AttachmentTransferUtils.getPathfromDownloadUrl(URLDecoder.decode(String.valueOf(next.get("url")), "UTF-8")));
                    } catch (IOException e) {
                        logger.error("EntryResearchResultPlugin save attachment when current not have attachment in panel error info", e);
                    }
                }
            }
        }
        //移动临时文件
        remeetAttachmentData.stream().filter(AttachmentServiceHelper::isTempAttachment).forEach(attachmentDatum -> attachmentDatum.put("url", AttachmentServiceHelper
                .saveTempToFileService(attachmentDatum.get("url").toString(), "soebs", "soebs_researchernew", id,
                        attachmentDatum.get("name").toString())));
        // Attaches whatever remains in the list to the researcher under the panel's key.
        AttachmentServiceHelper.upload("soebs_researchernew", id, attachmentKey, remeetAttachmentData);
    }

    /* 刷新父页面列表 */
    private void refreshList() {
        // Runs "refresh" on the parent list view. sendFormAction is needed because the parent is
        // not the view handling this request, so its action would otherwise not reach the client.
        IFormView parentView = this.getView().getParentView();
        parentView.invokeOperation("refresh");
        this.getView().sendFormAction(parentView);
    }

    /**
     * Re-invokes "complete". "status" makes beforeDoOperation let it through instead of cancelling
     * again, and "flag" picks the success or failure message in afterDoOperation.
     */
    private void invokeOp(final String type) {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("flag", type); // 用于在执行后判断成功或失败文案
        operateOption.setVariableValue("status", "yes"); // 用于在执行前标识已经弹出过提示框
        this.getView().invokeOperation("complete", operateOption);
    }

    /**
     * Opens the modal stop-task form for this task. It passes the task id as a one-element "ids"
     * list and this page's id as "entryResearchResult", and returns to this plugin under action id
     * "stopTask".
     */
    private void openStopTaskForm() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_stoptask");
        showParameter.getOpenStyle().setShowType(ShowType.Modal); // 弹出新的form
        HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(1);
        paramMap.put("ids", Collections.singletonList(this.getView().getFormShowParameter().getCustomParam("id")));
        showParameter.setCustomParams(paramMap);
        showParameter.setCustomParam("entryResearchResult",this.getView().getPageId());
        showParameter.setCloseCallBack(new CloseCallBack(this, "stopTask"));
        this.getView().showForm(showParameter);
    }
}
