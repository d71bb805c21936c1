/*
 * Edits one bakcadre period passed Base64-serialized in the custom parameter SIHC_BAKCADREPEROID,
 * which most handlers decode again on their own. In view or edit status createNewData swaps in a
 * copy of the current effective version, and afterBindData fills seven attachment panels and locks
 * most fields when the linked cadre file has initdatasource "3". Unticking a section checkbox
 * clears that section's data. Save and checksave must first pass permission, staleness and
 * required-field checks, each able to cancel the operation. A successful save stores attachments
 * and opens the detail form, and the entry buttons open row dialogs whose closed callbacks write
 * into recominfo or traininfo.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.CommonUtil;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.ExcludeGeneratedReport;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

/**
 * Serves as both the form plugin and the before-F7 listener of the groupmember field. It keeps no
 * per-form fields, so each handler reads its inputs afresh from the model and from the view's show
 * parameter.
 */
public class AddBakCadrePeriodPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Static, so it is shared by every instance; it is consulted only in beforeBindData to decide
     * whether the party committee review tab and its flex icon are shown.
     */
    private static final BakParamConfigService bakParamConfigService = (BakParamConfigService) ServiceFactory.getService(BakParamConfigService.class);

    /**
     * Hooks this plugin onto the groupmember basedata field so that field's F7 selection events
     * are delivered to beforeF7Select.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit groupMember = this.getView().getControl("groupmember");
        groupMember.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }

    /**
     * Adjusts the layout before data is bound: unitout and labelap are hidden unconditionally, the
     * toolbar is hidden for some new records, the party committee tab follows the parameter
     * config, and the survey report flag is forced on and locked.
     */
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        this.getView().setVisible(Boolean.FALSE, "unitout");
        this.getModel();
        FormShowParameter parameter = getView().getFormShowParameter();
        if (null != parameter.getCustomParam("source")) {
            if ("soebs_bakcadreinfo_dv".equals(parameter.getCustomParam("source"))) {
                String base64String = parameter.getCustomParams().get("SIHC_BAKCADREPEROID").toString();
                DynamicObject obj = (DynamicObject) SerializationUtils.deSerializeFromBase64(base64String);
            }
        }
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Both conditions must hold before the toolbar is hidden, so a new record opened without
        // any source parameter keeps its toolbar visible.
        if (OperationStatus.ADDNEW == formShowParameter.getStatus() && null != formShowParameter.getCustomParam("source")) {
            if (!"soebs_bakcadreinfo_dv".equals(formShowParameter.getCustomParam("source"))) {
                // 新增时，非报表卡片进入时隐藏工具栏
                this.getView().setVisible(Boolean.FALSE, "toolbarap");
            }
        }

        getView().setVisible(Boolean.FALSE, "labelap");

        // 检查换届事项中是否勾选了【党委会议审核流程】，如果没有隐藏【党委会议审核】分页
        Boolean bakSurvey = bakParamConfigService.getPartyCommitteeMeetingProcessStatus();
        if (!bakSurvey) {
            getView().setVisible(false, "bakexamine");
            //【党委会议审批】分页隐藏后，对应的分页布局图标也隐藏
            getView().setVisible(Boolean.FALSE, "bakexamineflex");
        }
        // 调研报告
        getModel().setValue("baksurvey", true);
        // Together with the setValue above, this pins the survey report on for the user, so the
        // researchconclusion requirement in beforeDoOperation applies to saves made through this
        // form.
        getView().setEnable(Boolean.FALSE, "baksurvey");
    }

    /**
     * Runs only in view or edit status, where the serialized period parameter must be present. The
     * period's primary key is the owner id for the seven attachment panels, and its bakcadre
     * reference selects the cadre file whose initdatasource decides whether the form is locked.
     * New records skip all of this.
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        FormShowParameter parameter = getView().getFormShowParameter();
        OperationStatus status = parameter.getStatus();
        if (OperationStatus.VIEW == status || OperationStatus.EDIT == status) {
            String base64String = parameter.getCustomParams().get("SIHC_BAKCADREPEROID").toString();
            DynamicObject peroid = (DynamicObject) SerializationUtils.deSerializeFromBase64(base64String);
            Long bakcadreId = (Long) peroid.getPkValue();
            // Each call loads the stored attachments for one panel key and refreshes that panel;
            // the panel keys double as attachment type keys.
            showAttachmentByType("attachmentpanelap", bakcadreId);
            showAttachmentByType("partyattachment", bakcadreId);
            showAttachmentByType("applyattachment", bakcadreId);
            showAttachmentByType("reviewattachment", bakcadreId);
            showAttachmentByType("talkattachment", bakcadreId);
            showAttachmentByType("surveyattachment", bakcadreId);
            showAttachmentByType("reportattachment", bakcadreId);

            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_bakcadrefile");
            Long bakcadreFileId = peroid.getLong("bakcadre");
            DynamicObject dynamicObject = serviceHelper.queryOne(bakcadreFileId);
            // A cadre file that cannot be found leaves every field editable; the lock applies only
            // when initdatasource equals "3".
            if (dynamicObject != null && "3".equals(dynamicObject.getString("initdatasource"))) {
                // Locks the report header, each section's checkbox and detail fields, all seven
                // attachment panels and the group fields in one call; the two setVisible calls
                // after it hide the row add, edit, remove and move buttons so entry rows cannot be
                // changed either.
                this.getView().setEnable(Boolean.FALSE, "idensubject", "reportorg", "repdate", "reportdesc",
                        "baksurvey", "bakapply", "baktraininfo", "bakrecominfo", "bakexamine",
                        "researchmeet", "researchtalk", "personfilereview",
                        "remeetsubjcet", "remeettime", "remeetlocation", "remeetconclusion", "remeetillustrate",
                        "talkdate", "talklocation", "talkopinion", "talkillustrate",
                        "reviewdate", "reviwer", "reviewopinion", "reviewillustrate",
                        "appdate",
                        "meetsubject", "meettime", "meetlocation", "meetconclusion", "partyillustrate",
                        "surveyattachment", "remeetattachment", "talkattachment", "reviewattachment", "applyattachment", "partyattachment",
                        "researchconclusion", "rereportdesc", "groupleader", "groupmember", "groupopinion", "reportattachment", "attachmentpanelap");
                this.getView().setVisible(Boolean.FALSE, "btn_add_recom", "btn_edit_recom", "btn_remove_recom", "moveup_recom", "movedown_recom");
                this.getView().setVisible(Boolean.FALSE, "btn_add", "btn_remove", "moveup", "movedown");
            }
        }
    }

    /**
     * In view or edit status the form does not show a blank record: the boid of the passed period
     * selects its current, effective version, and BakCadrePeroidService.copyPeroid turns that row
     * into the entity set on the event. Other statuses keep the data created by super.
     */
    @Override
    public void createNewData(BizDataEventArgs eventObject) {
        super.createNewData(eventObject);
        FormShowParameter parameter = getView().getFormShowParameter();
        OperationStatus status = parameter.getStatus();
        if (OperationStatus.VIEW == status || OperationStatus.EDIT == status) {
            String base64String = parameter.getCustomParams().get("SIHC_BAKCADREPEROID").toString();
            DynamicObject peroid = (DynamicObject) SerializationUtils.deSerializeFromBase64(base64String);
            long boId = peroid.getLong("boid");
            DynamicObject[] dynamicObjects = new HRBaseServiceHelper("soecs_bakcadreperiod").loadDynamicObjectArray(
                    new QFilter("boid", "=", boId).and(SIHCGeneralHisQFilters.CURRENTVERSION).and(SIHCGeneralHisQFilters.EFFECTED).toArray());
            // At least one current effective version must exist, since index 0 of an empty array
            // throws; if several rows match, only the first is copied.
            DynamicObject newPeroid = BakCadrePeroidService.copyPeroid(dynamicObjects[0]);
            eventObject.setDataEntity(newPeroid);
        }
    }


    /**
     * First routes a section checkbox change to its clean-up method, then handles six required
     * text fields: once one of them receives a non-empty value, its warning tip is sent again with
     * the success flag taken from the new text. An empty value sends no tip, so the warning from
     * the last failed save stays on screen.
     */
    @ExcludeGeneratedReport
    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        super.propertyChanged(event);
        String name = event.getProperty().getName();
        // The else-if chain means one property change runs at most one clean-up method; each
        // checkbox maps to exactly one.
        if ("baksurvey".equals(name)) {
            setCleanBakSurvey();
        } else if ("researchmeet".equals(name)) {
            setCleanResearchMeet();
        } else if ("researchtalk".equals(name)) {
            setCleanResearchTalk();
        } else if ("personfilereview".equals(name)) {
            setCleanPersonFileReview();
        } else if ("bakapply".equals(name)) {
            setCleanBakApply();
        } else if ("baktraininfo".equals(name)) {
            setCleanBakTrainInfo();
        } else if ("bakrecominfo".equals(name)) {
            setCleanBakRecomInfo();
        } else if ("bakexamine".equals(name)) {
            setBakExamine();
        }
        // Example: after a save failed on an empty subject, typing a subject reaches here with a
        // non-empty value and re-sends the subject's tip with success set; clearing the field
        // again sends nothing.
        if ("idensubject".equals(name) && !HRObjectUtils.isEmpty(getModel().getValue("idensubject"))) {
            this.getView().showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "idensubject",
                    HRStringUtils.isNotEmpty(getModel().getValue("idensubject").toString())));
        }
        if ("remeetconclusion".equals(name) && !HRObjectUtils.isEmpty(getModel().getValue("remeetconclusion"))) {
            this.getView().showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "remeetconclusion",
                    HRStringUtils.isNotEmpty((String)getModel().getValue("remeetconclusion"))));
        }
        if ("talkopinion".equals(name) && !HRObjectUtils.isEmpty(getModel().getValue("talkopinion"))) {
            this.getView().showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "talkopinion",
                    HRStringUtils.isNotEmpty((String)getModel().getValue("talkopinion"))));
        }
        if ("reviewopinion".equals(name) && !HRObjectUtils.isEmpty(getModel().getValue("reviewopinion"))) {
            this.getView().showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "reviewopinion",
                    HRStringUtils.isNotEmpty((String)getModel().getValue("reviewopinion"))));
        }
        if ("meetconclusion".equals(name) && !HRObjectUtils.isEmpty(getModel().getValue("meetconclusion"))) {
            this.getView().showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "meetconclusion",
                    HRStringUtils.isNotEmpty((String)getModel().getValue("meetconclusion"))));
        }
        if ("researchconclusion".equals(name) && !HRObjectUtils.isEmpty(getModel().getValue("researchconclusion"))) {
            this.getView().showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "researchconclusion",
                    HRStringUtils.isNotEmpty((String)getModel().getValue("researchconclusion"))));
        }
    }

    /**
     * Gatekeeper for save and checksave, applied in this order: permission (plus the cadre file
     * change check on save), staleness of the period, required fields of the ticked sections, then
     * the 200-member cap. Each failing stage cancels the operation. Once past the checks, save but
     * not checksave also stores id and bakFileId variables on the operation option.
     */
    @ExcludeGeneratedReport
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        if ("save".equals(operate.getOperateKey()) || "checksave".equals(operate.getOperateKey())){
            String permType= "0";
            boolean hasPerm = true;
            // Save is authorised against its own permission item and checksave against another;
            // permShowClickError picks the entity from the operate key.
            if("save".equals(operate.getOperateKey())) {
                hasPerm = permShowClickError(this.getView(), "4715a0df000000ac", args, permType, operate.getOperateKey());
                // A changed cadre file cancels the event, but this call does not return, so the
                // checks below still run and may add their own messages.
                checkBakCadreStatus(this.getView(), args);//校验人员档案,基础人员信息
            }else if("checksave".equals(operate.getOperateKey())){//审核保存权限
                hasPerm = permShowClickError(this.getView(), "47156aff000000ac", args, permType, operate.getOperateKey());
            }
            if (!hasPerm) {
                args.setCancel(true);
                return;
            }

            FormShowParameter parameter = getView().getFormShowParameter();
            // The period is reloaded by its id; if the stored row now has an ideenddate the
            // operation is cancelled with a data-changed tip. Without the parameter this check is
            // skipped.
            if(null != parameter.getCustomParams().get("SIHC_BAKCADREPEROID")) {
                String base64String = parameter.getCustomParams().get("SIHC_BAKCADREPEROID").toString();
                DynamicObject peroid = (DynamicObject) SerializationUtils.deSerializeFromBase64(base64String);
                Long id = (Long) peroid.get("id");
                //拿到比对的DO
                DynamicObject bakCadrePeriod = BakCadrePeroidService.getBakCadrePeriod(id);
                if (null != bakCadrePeriod && null != bakCadrePeriod.get("ideenddate")) {
                    this.getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "AddBakCadrePeriodPlugin_23", "sihc-soebs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }

            // One flag per empty item plus flag for any of them; they are all gathered first and
            // turned into a single message afterwards, so every empty item is reported in one save
            // attempt.
            Boolean idenSubject = false;
            Boolean reMeetTime = false;
            Boolean reMeetConclusion = false;
            Boolean talkOpinion = false;
            Boolean reviewOpinion = false;
            Boolean bakTrainInfo = false;
            Boolean bakRecomInfo = false;
            Boolean meetTime = false;
            Boolean meetConclusion = false;
            Boolean researchResult = false;
            Boolean flag = false;
            StringBuilder message = new StringBuilder();
            IFormView view = this.getView();
            // The subject is required no matter which sections are ticked; every other required
            // item applies only while its section checkbox is ticked.
            if (HRStringUtils.isEmpty(this.getView().getModel().getValue("idensubject").toString())) {
                idenSubject = true;
                flag = true;
            }
            // Meeting date and conclusion are required only when the party committee review
            // checkbox is ticked.
            if (view.getModel().getValue("bakexamine").equals(true)) {
                if (null == view.getModel().getValue("meettime") || HRStringUtils.isEmpty(view.getModel().getValue("meettime").toString())) {
                    meetTime = true;
                    flag = true;
                }
                if (null == view.getModel().getValue("meetconclusion") || HRStringUtils.isEmpty(view.getModel().getValue("meetconclusion").toString())) {
                    meetConclusion = true;
                    flag = true;
                }
            }
            // When training info is ticked, an empty traintarget is reported as empty training
            // info; this item and the recommendation item add text to the message but get no field
            // tip.
            if ((Boolean) this.getView().getModel().getValue("baktraininfo")) {
                if (null == view.getModel().getValue("traintarget") || HRStringUtils.isEmpty(view.getModel().getValue("traintarget").toString())) {
                    bakTrainInfo = true;
                    flag = true;
                }
            }
            if ((Boolean) this.getView().getModel().getValue("bakrecominfo")) {
                if (null == view.getModel().getValue("recomorgtype") || HRStringUtils.isEmpty(view.getModel().getValue("recomorgtype").toString())) {
                    bakRecomInfo = true;
                    flag = true;
                }
            }
            if ((Boolean) this.getView().getModel().getValue("baksurvey")) {
                // Unlike the other checks, the research conclusion is tested only for null, so an
                // empty string passes here.
                if (null == view.getModel().getValue("researchconclusion")) {
                    researchResult = true;
                    flag = true;
                }
            }
            if (view.getModel().getValue("researchmeet").equals(true)) {
                if (null == this.getView().getModel().getValue("remeettime") || HRStringUtils.isEmpty(view.getModel().getValue("remeettime").toString())) {
                    reMeetTime = true;
                    flag = true;
                }
                if (null == view.getModel().getValue("remeetconclusion") || HRStringUtils.isEmpty(view.getModel().getValue("remeetconclusion").toString())) {
                    reMeetConclusion = true;
                    flag = true;
                }
            }
            if (view.getModel().getValue("researchtalk").equals(true)) {
                if (null == view.getModel().getValue("talkopinion") || HRStringUtils.isEmpty(view.getModel().getValue("talkopinion").toString())) {
                    talkOpinion = true;
                    flag = true;
                }
            }
            if (view.getModel().getValue("personfilereview").equals(true)) {
                if (null == view.getModel().getValue("reviewopinion") || HRStringUtils.isEmpty(view.getModel().getValue("reviewopinion").toString())) {
                    reviewOpinion = true;
                    flag = true;
                }
            }
            // Builds one sentence: the first empty item opens it with a 'please fill in' phrase,
            // each later item is appended after the '、' separator, and '。' closes it. Example:
            // with the subject and the talk opinion empty, the subject opens the sentence, the
            // talk opinion follows after '、', and both fields get a warning tip.
            if (flag) {
                if (idenSubject) {
                    message.append(ResManager.loadKDString("请按要求填写“呈报主题”", "AddBakCadrePeriodPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                    view.showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "idensubject",
                            HRStringUtils.isNotEmpty(getModel().getValue("idensubject").toString())));
                    view.updateView("idensubject");
                    // Pushes this view's queued tip and field refresh to the client before the
                    // operation is cancelled further down.
                    this.getView().sendFormAction(view);
                }
                if (meetTime) {
                    // Each item tests every item checked before it to know whether it opens the
                    // sentence; a new item must be placed in this order and added to all later
                    // conditions, or the sentence gets two openings or a leading separator.
                    if (idenSubject) {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“党委会审核”的“会议日期”", "AddBakCadrePeriodPlugin_17", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("请按要求填写“党委会审核”的“会议日期”", "AddBakCadrePeriodPlugin_18", "sihc-soebs-formplugin", new Object[0]));
                    }
                    view.showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "meettime",
                            HRStringUtils.isNotEmpty((String)getModel().getValue("meettime"))));
                    view.updateView("meettime");
                    this.getView().sendFormAction(view);
                }
                if (meetConclusion) {
                    if (idenSubject || meetTime) {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“党委会审核”的“会议结论”", "AddBakCadrePeriodPlugin_19", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("请按要求填写“党委会审核”的“会议结论”", "AddBakCadrePeriodPlugin_20", "sihc-soebs-formplugin", new Object[0]));
                    }
                    view.showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "meetconclusion",
                            HRStringUtils.isNotEmpty((String)getModel().getValue("meetconclusion"))));
                    view.updateView("meetconclusion");
                    this.getView().sendFormAction(view);
                }
                if (bakTrainInfo) {
                    if (!idenSubject && !meetTime && !meetConclusion) {
                        message.append(ResManager.loadKDString("请按要求填写培养情况信息", "AddBakCadrePeriodPlugin_14", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("培养情况信息", "AddBakCadrePeriodPlugin_13", "sihc-soebs-formplugin", new Object[0]));
                    }
                }
                if (bakRecomInfo) {
                    // The recommendation item opens the sentence only when none of subject,
                    // meeting date, meeting conclusion and training info were flagged.
                    if (!idenSubject && !meetTime && !meetConclusion && !bakTrainInfo) {
                        message.append(ResManager.loadKDString("请按要求填写推荐情况信息", "AddBakCadrePeriodPlugin_16", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("推荐情况信息", "AddBakCadrePeriodPlugin_15", "sihc-soebs-formplugin", new Object[0]));
                    }
                }
                if (reMeetTime) {
                    if (!idenSubject && !meetTime && !meetConclusion && !bakTrainInfo && !bakRecomInfo) {
                        message.append(ResManager.loadKDString("请按要求填写“调研会议”的“会议日期”", "AddBakCadrePeriodPlugin_6", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“调研会议”的“会议日期”", "AddBakCadrePeriodPlugin_5", "sihc-soebs-formplugin", new Object[0]));
                    }
                    view.showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "remeettime",
                            HRStringUtils.isNotEmpty((String)getModel().getValue("remeettime"))));
                    view.updateView("remeettime");
                    this.getView().sendFormAction(view);
                }
                if (reMeetConclusion) {
                    if (!idenSubject && !meetTime && !meetConclusion && !bakTrainInfo && !bakRecomInfo && !reMeetTime) {
                        message.append(ResManager.loadKDString("请按要求填写“调研会议”的“会议结论”", "AddBakCadrePeriodPlugin_8", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“调研会议”的“会议结论”", "AddBakCadrePeriodPlugin_7", "sihc-soebs-formplugin", new Object[0]));
                    }
                    view.showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "remeetconclusion",
                            HRStringUtils.isNotEmpty((String)getModel().getValue("remeetconclusion"))));
                    view.updateView("remeetconclusion");
                    this.getView().sendFormAction(view);
                }
                if (talkOpinion) {
                    if (!idenSubject && !meetTime && !meetConclusion && !bakTrainInfo && !bakRecomInfo && !reMeetTime && !reMeetConclusion) {
                        message.append(ResManager.loadKDString("请按要求填写“谈话意见”", "AddBakCadrePeriodPlugin_10", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“调研谈话”的“谈话意见”", "AddBakCadrePeriodPlugin_9", "sihc-soebs-formplugin", new Object[0]));
                    }
                    view.showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "talkopinion",
                            HRStringUtils.isNotEmpty((String)getModel().getValue("talkopinion"))));
                    view.updateView("talkopinion");
                    this.getView().sendFormAction(view);
                }
                if (reviewOpinion) {
                    if (!idenSubject && !meetTime && !meetConclusion && !bakTrainInfo && !bakRecomInfo && !reMeetTime && !reMeetConclusion && !talkOpinion) {
                        message.append(ResManager.loadKDString("请按要求填写“结论性意见”", "AddBakCadrePeriodPlugin_12", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“个人档案审核”的“结论性意见”", "AddBakCadrePeriodPlugin_11", "sihc-soebs-formplugin", new Object[0]));
                    }
                    view.showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "reviewopinion",
                            HRStringUtils.isNotEmpty((String)getModel().getValue("reviewopinion"))));
                    view.updateView("reviewopinion");
                    this.getView().sendFormAction(view);
                }
                if (researchResult) {
                    // Research conclusion is the last item in the order, so it opens the sentence
                    // only when all nine other flags are false.
                    if (!idenSubject && !meetTime && !meetConclusion && !bakTrainInfo && !bakRecomInfo && !reMeetTime && !reMeetConclusion && !talkOpinion && !reviewOpinion) {
                        message.append(ResManager.loadKDString("请按要求填写“调研报告”的“调研结论”", "AddBakCadrePeriodPlugin_25", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“调研报告”的“调研结论”", "AddBakCadrePeriodPlugin_24", "sihc-soebs-formplugin", new Object[0]));
                    }
                    view.showFieldTip(getFieldTip(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "researchconclusion",
                            HRStringUtils.isNotEmpty((String)getModel().getValue("researchconclusion"))));
                    view.updateView("researchconclusion");
                    this.getView().sendFormAction(view);
                }
                // The closing '。' is added and the whole sentence shown once; cancelling here
                // stops the save before the member cap is checked.
                message.append(ResManager.loadKDString("。", "AddBakCadrePeriodPlugin_22", "sihc-soebs-formplugin", new Object[0]));
                this.getView().showTipNotification(message.toString());
                args.setCancel(true);
                return;
            } else {
                // Reached only when every required item is filled. groupmember is read as a list;
                // exactly 200 members pass, 201 cancel the save with a tip.
                if (!HRObjectUtils.isEmpty(getModel().getValue("groupmember"))) {
                    List<String> memberValue = (List<String>)getModel().getValue("groupmember");
                    if (memberValue.size() > 200) {
                        this.getView().showTipNotification(ResManager.loadKDString("最多支持200人。", "AddBakCadrePeriodPlugin_26", "sihc-soebs-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                }
            }
        }
        // Runs for any operation that got this far, but only save adds variables: the id custom
        // parameter as a JSON string, and the period's bakcadre id as a string, so the period
        // parameter must exist on save.
        OperateOption option = operate.getOption();
        if (HRStringUtils.equals("save", operate.getOperateKey())) {
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            Long id = (Long) formShowParameter.getCustomParam("id");
            option.setVariableValue("id", SerializationUtils.toJsonString(id));

            //将人员档案id传入操作参数，供校验使用
            String base64String = formShowParameter.getCustomParams().get("SIHC_BAKCADREPEROID").toString();
            DynamicObject peroid = (DynamicObject) SerializationUtils.deSerializeFromBase64(base64String);
            option.setVariableValue("bakFileId", String.valueOf(peroid.getLong("bakcadre")));
        }

    }

    /**
     * Builds a warning-level backCard tip on the given field key with the given text, with an
     * isChange delete rule on the single field name. Every caller in this plugin passes as success
     * whether the field currently holds a non-empty value.
     */
    public static FieldTip getFieldTip(String text, String key, boolean success) {
        FieldTip question = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, key, text);
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList("name"));
        question.setSuccess(success);
        question.setDeleteRule(deleteRule);
        return question;
    }

    /**
     * Handles only operations whose result reports success. A fresh parameter is handed to
     * dealButtonEvent, which may turn it into a row dialog for the entry buttons; a save
     * additionally persists the attachments and moves on to the detail form.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        if (result != null && result.isSuccess()) {
            FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();

            FormShowParameter formShowParameter = new FormShowParameter();
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            // The modal show type is set only when the new parameter already has an open style
            // object.
            Optional.ofNullable(openStyle).ifPresent((x) -> {
                x.setShowType(ShowType.Modal);
            });

            String operateKey = operate.getOperateKey();
            // 按钮事件处理
            dealButtonEvent(formShowParameter, operateKey);

            if ("save".equals(operateKey) && result.isSuccess()){

                // The current view's own show parameter is reused with its form id switched to the
                // detail form, so the detail form opens with the same custom parameters,
                // SIHC_BAKCADREPEROID included.
                FormShowParameter parameter = getView().getFormShowParameter();
                String base64String = parameter.getCustomParams().get("SIHC_BAKCADREPEROID").toString();
                parameter.setFormId("soebs_addbakcadreperi_det");
                DynamicObject peroid = (DynamicObject) SerializationUtils.deSerializeFromBase64(base64String);
                long bakcadreId = peroid.getLong("bakcadre");
                // Attachments are stored only after the record save succeeded, one call per panel
                // key, under the period's bakcadre id.
                saveAttachmentByType("attachmentpanelap", bakcadreId);
                saveAttachmentByType("partyattachment", bakcadreId);
                saveAttachmentByType("applyattachment", bakcadreId);
                saveAttachmentByType("reviewattachment", bakcadreId);
                saveAttachmentByType("talkattachment", bakcadreId);
                saveAttachmentByType("surveyattachment", bakcadreId);
                saveAttachmentByType("reportattachment", bakcadreId);

                // 返回信息到父页面
                this.getView().returnDataToParent("1");
                // The parent receives "1" as return data first, then this view refreshes and the
                // detail form is shown.
                getView().invokeOperation("refresh");
                getView().showForm(parameter);

            }

        }
    }

    /**
     * Completes a delete started in dealButtonEvent, whose confirm box uses the operate key as
     * callback id. Only a Yes answer removes rows, and it removes the rows selected in that grid
     * when the answer arrives.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if ("recom_delete".equals(messageBoxClosedEvent.getCallBackId()) && "Yes".equals(messageBoxClosedEvent.getResultValue())) {
            EntryGrid recomInfo = (EntryGrid) this.getView().getControl("recominfo");
            int[] selectRows = recomInfo.getSelectRows();
            this.getModel().deleteEntryRows("recominfo", selectRows);
        } else if ("train_delete".equals(messageBoxClosedEvent.getCallBackId()) && "Yes".equals(messageBoxClosedEvent.getResultValue())) {
            EntryGrid trainInfo = (EntryGrid) this.getView().getControl("traininfo");
            int[] selectRows = trainInfo.getSelectRows();
            this.getModel().deleteEntryRows("traininfo", selectRows);
        }
    }

    /**
     * Dialogs opened through getKeyEventFormParameter register this plugin with their form id as
     * action id, so the id tells which entry the returned map belongs to; a null return changes
     * nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("soebs_recominfo_dg".equals(actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();

            if (!Objects.isNull(returnData)) {
                Map<String, Object> returnDataMap = (Map<String, Object>) returnData;
                setKeyEventDataToCardEntry(returnDataMap);
            }
        }
        if ("soebs_traininfo_dg".equals(actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();

            if (!Objects.isNull(returnData)) {
                Map<String, Object> returnDataMap = (Map<String, Object>) returnData;
                setTrainKeyEventDataToCardEntry(returnDataMap);
            }
        }
    }

    /**
     * Opens a row dialog in edit status: getKeyEventFormParameter sets ADDNEW, which is overridden
     * here, and the current row's values plus its index under key_event_entry_row are copied into
     * the custom parameters so the close callback writes back to the same row.
     */
    private void showEditDlg(FormShowParameter formShowParameter, String formId) {
        FormShowParameter showParameter = getKeyEventFormParameter(formShowParameter, formId);
        int currentRowIndex = 0;
        Map<String, Object> customParam = new HashMap<>(10);
        if ("soebs_recominfo_dg".equals(formId)) {
            currentRowIndex = this.getModel().getEntryCurrentRowIndex("recominfo");
            customParam = getRecomCurrentRowData(currentRowIndex);
        } else if ("soebs_traininfo_dg".equals(formId)) {
            currentRowIndex = this.getModel().getEntryCurrentRowIndex("traininfo");
            customParam = getTrainCurrentRowData(currentRowIndex);
        }

        customParam.put("key_event_entry_row", currentRowIndex);
        showParameter.getCustomParams().putAll(customParam);
        showParameter.setStatus(OperationStatus.EDIT);
        getView().showForm(showParameter);
    }

    /**
     * Copies the row's type, evaluation and date, then either recomorgtext and recomerout when
     * recomorgtype is "1", or recomorg and recomer otherwise, so the dialog receives only the pair
     * matching the type. The index must be a valid recominfo row.
     */
    private Map<String, Object> getRecomCurrentRowData(int currentRowIndex) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject curRowObj = (DynamicObject) dataEntity.getDynamicObjectCollection("recominfo").get(currentRowIndex);
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(5);
        customParam.put("recomorgtype", curRowObj.get("recomorgtype"));
        customParam.put("recomeva", curRowObj.get("recomeva"));
        customParam.put("recomdate", curRowObj.get("recomdate"));
        if ("1".equals(curRowObj.get("recomorgtype"))) {
            customParam.put("recomorgtext", curRowObj.get("recomorgtext"));
            customParam.put("recomerout", curRowObj.get("recomerout"));
        } else {
            customParam.put("recomorg", curRowObj.get("recomorg"));
            customParam.put("recomer", curRowObj.get("recomer"));
        }
        return customParam;
    }

    /**
     * Passes target and measure as basedata ids, plus result and description. When the period
     * parameter exists it also looks up the cadre file and passes its initdatasource to the
     * dialog; the file must exist, since its value is read without a null check.
     */
    private Map<String, Object> getTrainCurrentRowData(int currentRowIndex) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject curRowObj = (DynamicObject) dataEntity.getDynamicObjectCollection("traininfo").get(currentRowIndex);
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(4);
        customParam.put("traintarget", curRowObj.get("traintarget.id"));
        customParam.put("trainmeasure", curRowObj.get("trainmeasure.id"));
        customParam.put("trainresult", curRowObj.get("trainresult"));
        customParam.put("traindesc", curRowObj.get("traindesc"));

        FormShowParameter parameter = getView().getFormShowParameter();
        if (null != parameter.getCustomParams().get("SIHC_BAKCADREPEROID")) {
            String base64String = parameter.getCustomParams().get("SIHC_BAKCADREPEROID").toString();
            DynamicObject peroid = (DynamicObject) SerializationUtils.deSerializeFromBase64(base64String);

            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_bakcadrefile");
            Long bakcadreFileId = peroid.getLong("bakcadre");
            DynamicObject dynamicObject = serviceHelper.queryOne(bakcadreFileId);
            customParam.put("initdatasource", dynamicObject.get("initdatasource"));
        }
        return customParam;
    }

    /**
     * Row index -1 is the marker that both close callbacks read as 'insert a new row' instead of
     * overwriting an existing one.
     */
    private void showNewKeyEventDlg(FormShowParameter formShowParameter, String formId) {
        FormShowParameter showParameter = getKeyEventFormParameter(formShowParameter, formId);
        showParameter.setCustomParam("key_event_entry_row", -1);
        getView().showForm(showParameter);
    }

    /**
     * Mutates and returns the same parameter object: modal, sent to the client, ADDNEW status, and
     * a close callback whose action id is the form id that closedCallBack matches against.
     */
    private FormShowParameter getKeyEventFormParameter(FormShowParameter formShowParameter, String formId) {
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setSendToClient(true);
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, formId));
        return formShowParameter;
    }

    /**
     * Writes a returned recommendation into recominfo. Row -1 creates a row at index 0, so new
     * rows appear at the top; any other value overwrites that row. Six values come from top-level
     * map entries while recomdate is read from the recomData object, so the dialog must return
     * both.
     */
    private void setKeyEventDataToCardEntry(Map<String, Object> returnDataMap) {
        // The cast unboxes an Integer, so the returned map must contain key_event_entry_row.
        int entryRow = (int) returnDataMap.get("key_event_entry_row");

        DynamicObject keyEventDataEntity = (DynamicObject) returnDataMap.get("recomData");
        int appendRowIndex;
        EntryGrid recomInfoGrid = (EntryGrid) getControl("recominfo");
        if (entryRow == -1) {
            appendRowIndex = getView().getModel().createNewEntryRow("recominfo", 0, (DynamicObject) null);
        } else {
            appendRowIndex = entryRow;
        }
        getView().getModel().setValue("recomeva", returnDataMap.get("recomeva"), appendRowIndex);
        getView().getModel().setValue("recomorgtype", returnDataMap.get("recomorgtype"), appendRowIndex);
        getView().getModel().setValue("recomerout", returnDataMap.get("recomerout"), appendRowIndex);
        getView().getModel().setValue("recomer", returnDataMap.get("recomer"), appendRowIndex);
        getView().getModel().setValue("recomorg", returnDataMap.get("recomorg"), appendRowIndex);
        getView().getModel().setValue("recomorgtext", returnDataMap.get("recomorgtext"), appendRowIndex);
        getView().getModel().setValue("recomdate", keyEventDataEntity.getDate("recomdate"), appendRowIndex);

        // labelap is hidden again, as in beforeBindData; the recommend flex is then shown because
        // the entry holds at least the row just written.
        getView().setVisible(Boolean.FALSE, "labelap");
        // 根据推荐数据是否为空设置分页布局可见性
        eventDataFlexVisible("recommend");

    }

    /**
     * Dispatches on the text after the last underscore of the operate key. Example: recom_edit
     * gives edit, selects the recominfo grid, requires exactly one selected row and opens
     * soebs_recominfo_dg in edit status. Keys with any other suffix, save included, do nothing
     * here.
     */
    private void dealButtonEvent(FormShowParameter formShowParameter, String operateKey) {
        if ("add".equals(StringUtils.substringAfterLast(operateKey, "_"))) {
            // Add dialogs receive the header's reporttype under the name reporgtype and the
            // reportorg id, both read from the current data entity.
            String reporgtype = this.getModel().getDataEntity().getString("reporttype");
            formShowParameter.setCustomParam("reporgtype", reporgtype);
            formShowParameter.setCustomParam("reportorg", this.getModel().getDataEntity().get("reportorg.id"));
            if ("recom_add".equals(operateKey)) {
                showNewKeyEventDlg(formShowParameter, "soebs_recominfo_dg");
            } else if ("train_add".equals(operateKey)) {
                showNewKeyEventDlg(formShowParameter, "soebs_traininfo_dg");
            }
        } else if ("edit".equals(StringUtils.substringAfterLast(operateKey, "_"))) {
            EntryGrid entryGrid = new EntryGrid();
            if ("recom_edit".equals(operateKey)) {
                entryGrid = (EntryGrid) this.getView().getControl("recominfo");
            } else if ("train_edit".equals(operateKey)) {
                entryGrid = (EntryGrid) this.getView().getControl("traininfo");
            }
            // No selection and more than one selected row each show a tip and stop, so only a
            // single selected row reaches the edit dialog.
            int[] selectRows = entryGrid.getSelectRows();
            if (ArrayUtils.isEmpty(selectRows)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "InpConvoMultiPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            if (selectRows.length > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("仅支持操作一条数据。", "BakCadreSelectMultiRowPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            if ("recom_edit".equals(operateKey)) {
                showEditDlg(formShowParameter, "soebs_recominfo_dg");
            } else if ("train_edit".equals(operateKey)) {
                showEditDlg(formShowParameter, "soebs_traininfo_dg");
            }
        } else if ("delete".equals(StringUtils.substringAfterLast(operateKey, "_"))) {
            EntryGrid entryGrid = new EntryGrid();
            if ("recom_delete".equals(operateKey)) {
                entryGrid = (EntryGrid) this.getView().getControl("recominfo");
            } else if ("train_delete".equals(operateKey)) {
                entryGrid = (EntryGrid) this.getView().getControl("traininfo");
            }
            // Delete accepts any number of selected rows; removal waits for the confirm answer
            // handled in confirmCallBack, which matches the callback id against operateKey.
            int[] selectRows = entryGrid.getSelectRows();
            if (ArrayUtils.isEmpty(selectRows)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "InpConvoMultiPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            this.getView().showConfirm(ResManager.loadKDString("删除后将无法恢复，是否继续操作？", "BakCadreDeletePlugin_0", "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.OKCancel, ConfirmTypes.Delete, new ConfirmCallBackListener(operateKey, this));
        }
    }

    /**
     * Uses the same row rule as the recommendation callback, -1 inserts at index 0 and any other
     * index is overwritten, but all four values come from the returned trainData object and no
     * layout visibility is changed.
     */
    private void setTrainKeyEventDataToCardEntry(Map<String, Object> returnDataMap) {
        int entryRow = (int) returnDataMap.get("key_event_entry_row");

        DynamicObject keyEventDataEntity = (DynamicObject) returnDataMap.get("trainData");
        int appendRowIndex;
        if (entryRow == -1) {
            appendRowIndex = getView().getModel().createNewEntryRow("traininfo", 0, (DynamicObject) null);
        } else {
            appendRowIndex = entryRow;
        }
        getView().getModel().setValue("traintarget", keyEventDataEntity.get("traintarget"), appendRowIndex);
        getView().getModel().setValue("trainmeasure", keyEventDataEntity.get("trainmeasure"), appendRowIndex);
        getView().getModel().setValue("trainresult", keyEventDataEntity.get("trainresult"), appendRowIndex);
        getView().getModel().setValue("traindesc", keyEventDataEntity.get("traindesc"), appendRowIndex);

    }


    /**
     * 事件数据分页布局显示
     */
    private void eventDataFlexVisible(String dataFlex) {
        // Emptiness is always judged on recominfo, whatever key is passed, so the given flex is
        // visible exactly while recominfo has rows.
        boolean dataEmpty = eventDataEmpty();
        getView().setVisible(!dataEmpty, dataFlex);
    }

    private boolean eventDataEmpty() {
        DynamicObjectCollection keyEventEntry = getKeyEventEntry();
        return keyEventEntry.isEmpty();
    }

    /**
     * 获取事件数据分录
     */
    private DynamicObjectCollection getKeyEventEntry() {
        // The key event entry is recominfo; traininfo is never consulted by these helpers.
        return this.getModel().getEntryEntity("recominfo");
    }

    /**
     * 校验数据权限是否已变更以及当前操作的权限项
     */
    private boolean permShowClickError(IFormView view, String permItemId, BeforeDoOperationEventArgs evt,
                                       String currentPage, String flag) {
        // The operate flag picks the entity whose permission is tested: save checks
        // soebs_bakcadreinfo_dv, checksave checks soebs_bakcadrefile, and any other flag returns
        // false without cancelling the event.
        String entityName = "";
        if("save".equals(flag)){
            entityName = "soebs_bakcadreinfo_dv";
        } else if ("checksave".equals(flag)){
            entityName = "soebs_bakcadrefile";
        }

        if (HRStringUtils.isEmpty(entityName)) {
            return false;
        }
        // The data-right check runs only when the view has a parent, grandparent and
        // great-grandparent; save then reads the great-grandparent's show parameter and checksave
        // the grandparent's.
        IFormView parentView = view.getParentView() == null ? null : view.getParentView().getParentView();
        if (Objects.nonNull(parentView) && Objects.nonNull(parentView.getParentView())) {
            boolean cancelDataRight = false;
            if("save".equals(flag)) {
                cancelDataRight = view.getParentView().getParentView().getParentView().getFormShowParameter().isCancelDataRight();
            }else if ("checksave".equals(flag)){
                cancelDataRight = view.getParentView().getParentView().getFormShowParameter().isCancelDataRight();
            }
            // When data rights were cancelled, the event is cancelled and a message box asks the
            // user to reopen the page; the permission item is not tested in that case.
            if (cancelDataRight) {
                evt.setCancel(true);
                view.showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
                        "CadreFileListPlugin_12", "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.None);
                return false;
            }
        }
        // Permission is tested for the current app id; a false result cancels the event and shows
        // the standard no-permission message.
        String appId = view.getFormShowParameter().getAppId();
        boolean result = CommonUtil.hasPerm(entityName, permItemId, appId);
        if (!result) {
            evt.setCancel(true);
            view.showErrorNotification(HRBaseUtils.getNoPermMsg());
            return false;
        }
        return true;
    }

    //校验人员档案,基础人员信息是否变化，若有变化提示校验
    private void checkBakCadreStatus(IFormView view, BeforeDoOperationEventArgs args) {
        // The bakcadre reference is read as a string and parsed to long, so the period must carry
        // a numeric bakcadre; a changed file cancels the event, but the method returns normally
        // and the caller carries on.
        FormShowParameter formShowParameter = view.getFormShowParameter();
        String base64String = formShowParameter.getCustomParams().get("SIHC_BAKCADREPEROID").toString();
        DynamicObject peroid = (DynamicObject) SerializationUtils.deSerializeFromBase64(base64String);
        String bakCadreId = peroid.getString("bakcadre");

        CadreFileQueryService cadreFileQueryService = new CadreFileQueryService();
        Boolean cadreFileChanged = cadreFileQueryService.getCadreFileChanged("soebs_bakcadrefile", Long.parseLong(bakCadreId));
        if (cadreFileChanged) {
            view.showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "AddBakCadrePeriodPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * Hands the panel's current attachment list, keyed by the panel key, to the period service for
     * the given bakcadre id; it is called only after a successful save.
     */
    private void saveAttachmentByType(String type, long bakcadreId) {
        AttachmentPanel attachmentPanel = getView().getControl(type);
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        BakCadrePeroidService.saveAttachmentByType(type, bakcadreId, attachmentData);
    }

    /**
     * Reads the attachments stored on soecs_bakcadreperiod for this id with the panel key as
     * attachment key, loads them into the panel and refreshes it so they appear.
     */
    private void showAttachmentByType(String type, long bakcadreId) {
        AttachmentPanel attachmentPanel = getView().getControl(type);
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("soecs_bakcadreperiod",
                bakcadreId, type, false);
        attachmentPanel.upload(attachments);
        getView().updateView(type);
    }

    /**
     * Unticking the survey report unticks its three sub-sections and clears each one directly;
     * ticking it leaves them unchanged.
     */
    @ExcludeGeneratedReport
    private void setCleanBakSurvey() {
        Boolean bakSurvey = (Boolean) getModel().getValue("baksurvey");
        if (!bakSurvey) {
            getModel().setValue("researchmeet", false);
            setCleanResearchMeet();
            getModel().setValue("researchtalk", false);
            setCleanResearchTalk();
            getModel().setValue("personfilereview", false);
            setCleanPersonFileReview();
        }
    }

    /**
     * Clears the research meeting fields and the survey attachments whenever researchmeet changes,
     * ticked or unticked, then refreshes the date and conclusion fields that carry save-time tips.
     */
    @ExcludeGeneratedReport
    private void setCleanResearchMeet() {
        getModel().setValue("remeetsubjcet", null);
        getModel().setValue("remeettime", null);
        getModel().setValue("remeetlocation", null);
        getModel().setValue("remeetconclusion", null);
        getModel().setValue("remeetillustrate", null);

        deleteAttachmentByType("surveyattachment");
        this.getView().updateView("remeettime");
        this.getView().updateView("remeetconclusion");
    }

    @ExcludeGeneratedReport
    private void setCleanResearchTalk() {
        getModel().setValue("talkdate", null);
        getModel().setValue("talklocation", null);
        getModel().setValue("talkopinion", null);
        getModel().setValue("talkillustrate", null);

        deleteAttachmentByType("talkattachment");
        this.getView().updateView("talkopinion");
    }

    @ExcludeGeneratedReport
    private void setCleanPersonFileReview() {
        getModel().setValue("reviewdate", null);
        getModel().setValue("reviwer", null);
        getModel().setValue("reviewopinion", null);
        getModel().setValue("reviewillustrate", null);

        deleteAttachmentByType("reviewattachment");
        this.getView().updateView("reviewopinion");
    }

    /**
     * Unlike the research sections, only unticking clears the application date and the apply
     * attachments.
     */
    private void setCleanBakApply() {
        Boolean bakApply = (Boolean) getModel().getValue("bakapply");
        if (!bakApply) {
            getModel().setValue("appdate", null);

            deleteAttachmentByType("applyattachment");
        }
    }

    /**
     * Unticking training info deletes every traininfo row; ticking it keeps the rows already
     * there.
     */
    private void setCleanBakTrainInfo() {
        Boolean bakTrainInfo = (Boolean) getModel().getValue("baktraininfo");
        if (!bakTrainInfo) {
            getModel().deleteEntryData("traininfo");
        }
    }

    /**
     * Unticking recommendation info deletes every recominfo row; ticking it keeps the rows already
     * there.
     */
    private void setCleanBakRecomInfo() {
        Boolean bakRecomInfo = (Boolean) getModel().getValue("bakrecominfo");
        if (!bakRecomInfo) {
            getModel().deleteEntryData("recominfo");
        }
    }

    /**
     * Unticking the party committee review clears its five fields and its attachments, then
     * refreshes the date and conclusion that the save check marks with tips.
     */
    private void setBakExamine() {
        Boolean bakExamine = (Boolean) getModel().getValue("bakexamine");
        if (!bakExamine) {
            getModel().setValue("meetsubject", null);
            getModel().setValue("meettime", null);
            getModel().setValue("meetlocation", null);
            getModel().setValue("meetconclusion", null);
            getModel().setValue("partyillustrate", null);

            deleteAttachmentByType("partyattachment");
            this.getView().updateView("meettime");
            this.getView().updateView("meetconclusion");
        }
    }

    /**
     * Removes each attachment listed in the panel's current data with one remove call per entry;
     * an empty panel does nothing.
     */
    private void deleteAttachmentByType(String type) {
        AttachmentPanel attachmentPanel = (AttachmentPanel) getControl(type);
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();

        for (Map<String, Object> key : attachmentData) {
            attachmentPanel.remove(key);
        }
    }


}
