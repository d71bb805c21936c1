/*
 * Drives the edit page of a research report (调研报告) for a reserve cadre. Each of four checkbox
 * fields (researchmeet, researchtalk, personfilereview, bakexamine) shows or hides its section,
 * makes that section's key fields required, and clears the section when it is unticked. On save,
 * beforeDoOperation checks those required fields, plus the training and recommendation targets,
 * and cancels the save with one combined message if any are missing. Other operations reach
 * dealButtonEvent, which opens modal dialogs to add or edit rows of the recominfo and traininfo
 * entries. closedCallBack writes the dialog's returned data back into those rows, and
 * confirmCallBack deletes selected rows after the user confirms.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 调研报告
 */
public class BakReportCommonEdit extends HRDataBaseEdit {
    /**
     * Must-input is a property of the view control, not of the saved data, so it is set again
     * after every data bind from the stored checkbox values. The set of checks depends on the form
     * id: soebs_intopoolperson only looks at bakexamine, while the two researcher forms look at
     * all four checkboxes.
     */
    @Override
    public void afterBindData(EventObject e) {
        // The base binding runs first so the model values read below are already loaded.
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if("soebs_intopoolperson".equals(formShowParameter.getFormId())){
            // Comparing with == against Boolean.TRUE only matches a boxed true, so a null or false
            // value leaves the fields optional.
            if(Boolean.TRUE == this.getModel().getValue("bakexamine")) {
                DateTimeEdit meetTime = (DateTimeEdit) this.getView().getControl("meettime");
                meetTime.setMustInput(Boolean.TRUE);
                ComboEdit partyIllustrate = (ComboEdit) this.getView().getControl("meetconclusion");
                partyIllustrate.setMustInput(Boolean.TRUE);
            }
        }else if ("soebs_researchernew".equals(formShowParameter.getFormId()) ||
                "soebs_researcherne_report".equals(formShowParameter.getFormId())){
            if(Boolean.TRUE == this.getModel().getValue("researchmeet")) {
                DateTimeEdit remeetTime = (DateTimeEdit) this.getView().getControl("remeettime");
                remeetTime.setMustInput(Boolean.TRUE);
                ComboEdit remeetConclusion = (ComboEdit) this.getView().getControl("remeetconclusion");
                remeetConclusion.setMustInput(Boolean.TRUE);
            }
            if(Boolean.TRUE == this.getModel().getValue("researchtalk")) {
                ComboEdit talkopinion = (ComboEdit) this.getView().getControl("talkopinion");
                talkopinion.setMustInput(Boolean.TRUE);
            }
            if(Boolean.TRUE == this.getModel().getValue("personfilereview")) {
                ComboEdit reviewOpinion = (ComboEdit) this.getView().getControl("reviewopinion");
                reviewOpinion.setMustInput(Boolean.TRUE);
            }
            if(Boolean.TRUE == this.getModel().getValue("bakexamine")) {
                DateTimeEdit meetTime = (DateTimeEdit) this.getView().getControl("meettime");
                meetTime.setMustInput(Boolean.TRUE);
                ComboEdit partyIllustrate = (ComboEdit) this.getView().getControl("meetconclusion");
                partyIllustrate.setMustInput(Boolean.TRUE);
            }
        }
        // Runs for every form id: each of the three section panels is shown only when its checkbox
        // is ticked. bakexamineflex is not set here and is only toggled in propertyChanged.
        Boolean researchmeet = (Boolean)this.getModel().getValue("researchmeet");
        this.getView().setVisible(researchmeet,"researchmeetflex");
        Boolean researchtalk = (Boolean)this.getModel().getValue("researchtalk");
        this.getView().setVisible(researchtalk,"researchtalkflex");
        Boolean personfilereview = (Boolean)this.getModel().getValue("personfilereview");
        this.getView().setVisible(personfilereview,"personfilereviewflex");
    }

    /**
     * Handles each field change in three passes. First, a section checkbox shows or hides its
     * panel and, when unticked, empties the section's fields and attachments. Second, the required
     * flag of the section's key fields follows the checkbox. Third, filling one of the four
     * conclusion or opinion fields re-sends its field tip so the error mark from a failed save can
     * update.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The name of the changed field picks the branch, and only one branch of each pass can
        // match a given name.
        String name = e.getProperty().getName();
        if (HRStringUtils.equals("researchmeet",name)){
            Boolean researchmeet = (Boolean)this.getModel().getValue("researchmeet");
            this.getView().setVisible(researchmeet,"researchmeetflex");
            // Unticking empties every field of the meeting section so that hidden, stale values
            // are not saved with the report.
            if (!researchmeet){
                this.getModel().setValue("remeetsubjcet",null);
                this.getModel().setValue("remeettime",null);
                this.getModel().setValue("remeetlocation",null);
                this.getModel().setValue("remeetconclusion",null);
                this.getModel().setValue("remeetsubjcet",null);
                this.getModel().setValue("remeetillustrate",null);
                // Attachments live in the panel control rather than in model fields, so each
                // uploaded item is removed one by one from the panel.
                AttachmentPanel remeetattachment = (AttachmentPanel) this.getControl("remeetattachment");
                List<Map<String, Object>> attachmentData = remeetattachment.getAttachmentData();
                for (Map<String, Object> attachmentDatum : attachmentData) {
                    remeetattachment.remove(attachmentDatum);
                }
            }
        } else if (HRStringUtils.equals("researchtalk",name)){
            Boolean researchtalk = (Boolean)this.getModel().getValue("researchtalk");
            this.getView().setVisible(researchtalk,"researchtalkflex");
            // Same clearing rule as the meeting section, applied to the talk date, location,
            // opinion and note, plus the talk attachments.
            if (!researchtalk){
                this.getModel().setValue("talkdate",null);
                this.getModel().setValue("talklocation",null);
                this.getModel().setValue("talkopinion",null);
                this.getModel().setValue("talkillustrate",null);
                AttachmentPanel remeetattachment = (AttachmentPanel) this.getControl("talkattachment");
                List<Map<String, Object>> attachmentData = remeetattachment.getAttachmentData();
                for (Map<String, Object> attachmentDatum : attachmentData) {
                    remeetattachment.remove(attachmentDatum);
                }
            }
        } else if (HRStringUtils.equals("personfilereview",name)){
            Boolean personfilereview = (Boolean)this.getModel().getValue("personfilereview");
            this.getView().setVisible(personfilereview,"personfilereviewflex");
            // Clears the file review fields and the review attachments when the review checkbox is
            // turned off.
            if (!personfilereview){
                this.getModel().setValue("reviewdate",null);
                this.getModel().setValue("reviwer",null);
                this.getModel().setValue("reviewopinion",null);
                this.getModel().setValue("reviewillustrate",null);
                AttachmentPanel remeetattachment = (AttachmentPanel) this.getControl("reviewattachment");
                List<Map<String, Object>> attachmentData = remeetattachment.getAttachmentData();
                for (Map<String, Object> attachmentDatum : attachmentData) {
                    remeetattachment.remove(attachmentDatum);
                }
            }
        } else if (HRStringUtils.equals("bakexamine",name)){
            // The party committee review panel bakexamineflex is toggled only here, not in
            // afterBindData.
            Boolean bakExamine = (Boolean)this.getModel().getValue("bakexamine");
            this.getView().setVisible(bakExamine,"bakexamineflex");
            // Clearing the fields and partyattachment keeps the saved data in line with the hidden
            // panel.
            if (!bakExamine){
                this.getModel().setValue("meetsubject",null);
                this.getModel().setValue("meettime",null);
                this.getModel().setValue("meetlocation",null);
                this.getModel().setValue("meetconclusion",null);
                this.getModel().setValue("partyillustrate",null);
                AttachmentPanel partyAttachment = (AttachmentPanel) this.getControl("partyattachment");
                List<Map<String, Object>> attachmentData = partyAttachment.getAttachmentData();
                for (Map<String, Object> attachmentDatum : attachmentData) {
                    partyAttachment.remove(attachmentDatum);
                }
            }
        }

        // Boolean.TRUE.equals yields false for null, so a cleared checkbox makes the fields
        // optional again rather than throwing.
        if("researchmeet".equals(name)){//判断字段
            DateTimeEdit remeetTime = (DateTimeEdit) this.getView().getControl("remeettime");
            remeetTime.setMustInput(Boolean.TRUE.equals(this.getModel().getValue("researchmeet")));
            ComboEdit remeetConclusion = (ComboEdit) this.getView().getControl("remeetconclusion");
            remeetConclusion.setMustInput(Boolean.TRUE.equals(this.getModel().getValue("researchmeet")));
        }
        if("researchtalk".equals(name)){
            ComboEdit talkopinion = (ComboEdit) this.getView().getControl("talkopinion");
            talkopinion.setMustInput(Boolean.TRUE.equals(this.getModel().getValue("researchtalk")));
        }
        if("personfilereview".equals(name)){
            ComboEdit reviewOpinion = (ComboEdit) this.getView().getControl("reviewopinion");
            reviewOpinion.setMustInput(Boolean.TRUE.equals(this.getModel().getValue("personfilereview")));
        }
        if("bakexamine".equals(name)){
            DateTimeEdit meetTime = (DateTimeEdit) this.getView().getControl("meettime");
            meetTime.setMustInput(Boolean.TRUE.equals(this.getModel().getValue("bakexamine")));
            ComboEdit partyIllustrate = (ComboEdit) this.getView().getControl("meetconclusion");
            partyIllustrate.setMustInput(Boolean.TRUE.equals(this.getModel().getValue("bakexamine")));
        }


        //值改变实时校验
        if("remeetconclusion".equals(name) && !HRObjectUtils.isEmpty(this.getModel().getValue("remeetconclusion"))) {
            // Runs only when the new value is not empty. The last argument is true when the value
            // is a non-empty string, so the tip that the failed save check sent with false is
            // re-sent with the current state.
            this.getView().showFieldTip(AddSingleBakCadrePlugin.getFieldTipListenValue(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "remeetconclusion", HRStringUtils.isNotEmpty((String) this.getModel().getValue("remeetconclusion"))));
        }

        if("talkopinion".equals(name) && !HRObjectUtils.isEmpty(this.getModel().getValue("talkopinion"))) {
            this.getView().showFieldTip(AddSingleBakCadrePlugin.getFieldTipListenValue(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "talkopinion", HRStringUtils.isNotEmpty((String) this.getModel().getValue("talkopinion"))));
        }

        if("reviewopinion".equals(name) && !HRObjectUtils.isEmpty(this.getModel().getValue("reviewopinion"))) {
            this.getView().showFieldTip(AddSingleBakCadrePlugin.getFieldTipListenValue(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "reviewopinion", HRStringUtils.isNotEmpty((String) this.getModel().getValue("reviewopinion"))));
        }

        if("meetconclusion".equals(name) && !HRObjectUtils.isEmpty(this.getModel().getValue("meetconclusion"))) {
            this.getView().showFieldTip(AddSingleBakCadrePlugin.getFieldTipListenValue(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "meetconclusion", HRStringUtils.isNotEmpty((String) this.getModel().getValue("meetconclusion"))));
        }
    }

    /**
     * On save, the check below either cancels the operation and returns, or lets it go through.
     * All operations that are not cancelled, save included, then reach dealButtonEvent with a
     * fresh FormShowParameter.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The base class handles the operation first; a cancel set there is not checked before the
        // validation below.
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("save".equals(operateKey)) {
            // One flag per missing item. The flags feed the message builder below, where each
            // item's wording depends on whether any earlier flag is set.
            Boolean reMeetTime = false;
            Boolean reMeetConclusion = false;
            Boolean talkOpinion = false;
            Boolean reviewOpinion = false;
            Boolean bakTrainInfo = false;
            Boolean bakRecomInfo = false;
            Boolean meetTime = false;
            Boolean meetConclusion = false;
            // flag is set as soon as any single check fails, and is the only condition that
            // triggers the message and the cancel.
            Boolean flag = false;
            StringBuilder message = new StringBuilder();
            // The meeting date and conclusion are required only when the meeting checkbox is
            // ticked. The conclusion is read as a String, so empty and null both count as missing.
            if(this.getModel().getValue("researchmeet").equals(true)) {//判断字段
                if(this.getModel().getValue("remeettime") == null) {//必填字段判空
                    reMeetTime = true;
                    flag = true;
                }
                if(HRStringUtils.isEmpty((String) this.getModel().getValue("remeetconclusion"))) {
                    reMeetConclusion = true;
                    flag = true;
                }
            }

            // The talk opinion is required only when the talk checkbox is ticked.
            if(this.getModel().getValue("researchtalk").equals(true)) {
                if(HRStringUtils.isEmpty((String) this.getModel().getValue("talkopinion"))){
                    talkOpinion = true;
                    flag = true;
                }
            }
            // The conclusive opinion (reviewopinion) is required only when personfilereview is
            // ticked.
            if(this.getModel().getValue("personfilereview").equals(true)) {
                if (HRStringUtils.isEmpty((String) this.getModel().getValue("reviewopinion"))) {
                    reviewOpinion = true;
                    flag = true;
                }
            }

            // The training target counts as missing when it is null or when its toString form is
            // empty.
            if((Boolean)this.getView().getModel().getValue("baktraininfo")){//判断字段
                if(null == this.getModel().getValue("traintarget") || HRStringUtils.isEmpty(this.getModel().getValue("traintarget").toString())) {//必填字段校验
                    bakTrainInfo = true;
                    flag = true;
                }
            }

            // Same rule for the recommending organisation type when bakrecominfo is ticked.
            if((Boolean)this.getView().getModel().getValue("bakrecominfo")){
                if (null == this.getModel().getValue("recomorgtype") || HRStringUtils.isEmpty(this.getModel().getValue("recomorgtype").toString())){
                    bakRecomInfo = true;
                    flag = true;
                }
            }

            // Party committee review requires both meettime and meetconclusion.
            if(this.getModel().getValue("bakexamine").equals(true)) {
                if(this.getModel().getValue("meettime") == null) {
                    meetTime = true;
                    flag = true;
                }
                if (HRStringUtils.isEmpty((String) this.getModel().getValue("meetconclusion"))) {
                    meetConclusion = true;
                    flag = true;
                }
            }
            // The items are added to message in a fixed order. The first missing item gets the
            // full "please fill in as required" wording, and each later item adds "、" and its bare
            // name. For example, with only talkopinion and meettime missing, the text is the
            // talk-opinion request, then "、", then the party committee meeting date, then the "。"
            // added at the end.
            if (flag) {
                if (reMeetTime) {
                    message.append(ResManager.loadKDString("请按要求填写“调研会议”的“会议日期”", "AddBakCadrePeriodPlugin_6", "sihc-soebs-formplugin", new Object[0]));
                    // Marks the field with a "value cannot be empty" tip. updateView and
                    // sendFormAction push the marked control state to the client at once.
                    this.getView().showFieldTip(AddSingleBakCadrePlugin.getFieldTipListenValue(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "remeettime", false));
                    this.getView().updateView("remeettime");
                    this.getView().sendFormAction(this.getView());
                }
                if (reMeetConclusion) {
                    // reMeetTime is the only earlier flag here, so it alone decides between the
                    // joined and the leading wording.
                    if (reMeetTime) {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“调研会议”的“会议结论”", "AddBakCadrePeriodPlugin_7", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("请按要求填写“调研会议”的“会议结论”", "AddBakCadrePeriodPlugin_8", "sihc-soebs-formplugin", new Object[0]));
                    }
                    this.getView().showFieldTip(AddSingleBakCadrePlugin.getFieldTipListenValue(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "remeetconclusion", false));
                    this.getView().updateView("remeetconclusion");
                    this.getView().sendFormAction(this.getView());
                }
                // The joined wording is used when either meeting flag was set before it.
                if (talkOpinion) {
                    if (reMeetTime || reMeetConclusion) {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“谈话意见”", "BakReportCommonEdit_1", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("请按要求填写“谈话意见”", "BakReportCommonEdit_0", "sihc-soebs-formplugin", new Object[0]));
                    }
                    this.getView().showFieldTip(AddSingleBakCadrePlugin.getFieldTipListenValue(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "talkopinion", false));
                    this.getView().updateView("talkopinion");
                    this.getView().sendFormAction(this.getView());
                }
                if (reviewOpinion) {
                    if (reMeetTime || reMeetConclusion || talkOpinion) {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“结论性意见”", "BakReportCommonEdit_3", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("请按要求填写“结论性意见”", "BakReportCommonEdit_4", "sihc-soebs-formplugin", new Object[0]));
                    }
                    this.getView().showFieldTip(AddSingleBakCadrePlugin.getFieldTipListenValue(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "reviewopinion", false));
                    this.getView().updateView("reviewopinion");
                    this.getView().sendFormAction(this.getView());
                }
                // The training and recommendation items only add text to the message. Unlike the
                // other items, they send no field tip, because they are checked on header fields
                // rather than on an entry grid.
                if (bakTrainInfo) {
                    if (reMeetTime || reMeetConclusion || talkOpinion || reviewOpinion) {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("培养情况信息", "AddBakCadrePeriodPlugin_13", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("请按要求填写培养情况信息", "AddBakCadrePeriodPlugin_14", "sihc-soebs-formplugin", new Object[0]));
                    }
                }
                // The earlier-flag test lists every item that comes before this one in the message
                // order.
                if (bakRecomInfo) {
                    if (reMeetTime || reMeetConclusion || talkOpinion || reviewOpinion || bakTrainInfo) {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("推荐情况信息", "AddBakCadrePeriodPlugin_15", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("请按要求填写推荐情况信息", "AddBakCadrePeriodPlugin_16", "sihc-soebs-formplugin", new Object[0]));
                    }
                }
                // The meeting date of the party committee review is added after all research
                // items.
                if (meetTime) {
                    if (reMeetTime || reMeetConclusion || talkOpinion || reviewOpinion || bakTrainInfo || bakRecomInfo) {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“党委会审核”的“会议日期”", "AddBakCadrePeriodPlugin_17", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("请按要求填写“党委会审核”的“会议日期”", "AddBakCadrePeriodPlugin_18", "sihc-soebs-formplugin", new Object[0]));
                    }
                    this.getView().showFieldTip(AddSingleBakCadrePlugin.getFieldTipListenValue(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "meettime", false));
                    this.getView().updateView("meettime");
                    this.getView().sendFormAction(this.getView());
                }
                // Last item, so all seven earlier flags decide whether it is joined with "、".
                if (meetConclusion) {
                    if (reMeetTime || reMeetConclusion || talkOpinion || reviewOpinion || bakTrainInfo || bakRecomInfo || meetTime) {
                        message.append(ResManager.loadKDString("、", "AddBakCadrePeriodPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                        message.append(ResManager.loadKDString("“党委会审核”的“会议结论”", "AddBakCadrePeriodPlugin_19", "sihc-soebs-formplugin", new Object[0]));
                    } else {
                        message.append(ResManager.loadKDString("请按要求填写“党委会审核”的“会议结论”", "AddBakCadrePeriodPlugin_20", "sihc-soebs-formplugin", new Object[0]));
                    }
                    this.getView().showFieldTip(AddSingleBakCadrePlugin.getFieldTipListenValue(ResManager.loadKDString("值不能为空", "AddBakCadrePeriodPlugin_21", "sihc-soebs-formplugin", new Object[0]), "meetconclusion", false));
                    this.getView().updateView("meetconclusion");
                    this.getView().sendFormAction(this.getView());
                }
                // Shows the combined text as one tip with the closing "。" added, then cancels the
                // save and returns so that no dialog logic runs.
                this.getView().showTipNotification(message.append(ResManager.loadKDString("。", "AddBakCadrePeriodPlugin_22", "sihc-soebs-formplugin", new Object[0])).toString());
                args.setCancel(true);
                return;
            }
        }
        // A new parameter object is built for each operation. Its open style is set to modal when
        // present, and getKeyEventFormParameter sets it again when a dialog is actually opened.
        FormShowParameter formShowParameter = new FormShowParameter();
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        this.dealButtonEvent(formShowParameter, operateKey);
    }

    /**
     * Sends the operation by the text after its last underscore: add opens an empty dialog, edit
     * opens a dialog filled from one selected row, and delete asks for confirmation. Keys with
     * other endings, or with prefixes other than recom and train, do nothing here.
     */
    public void dealButtonEvent(FormShowParameter formShowParameter, String operateKey) {
        if ("add".equals(StringUtils.substringAfterLast(operateKey,"_"))) {
            if ("recom_add".equals(operateKey)){
                // A new recommendation dialog receives reporgtype "0" and, if this form was opened
                // with a reportorg parameter, that value as well.
                formShowParameter.setCustomParam("reporgtype","0");//增加组织类型
                Object param = this.getView().getFormShowParameter().getCustomParam("reportorg");
                if (!Objects.isNull(param)){
                    formShowParameter.setCustomParam("reportorg",param);
                }
                showNewKeyEventDlg(formShowParameter, "soebs_recominfo_dg");
            }else if ("train_add".equals(operateKey)){
                showNewKeyEventDlg(formShowParameter, "soebs_traininfo_dg");
            }
        } else if ("edit".equals(StringUtils.substringAfterLast(operateKey,"_"))) {//修改操作
            // Edit uses the row selection of the matching grid only to require exactly one
            // selected row. The row that is loaded comes from the entry's current row index, in
            // showEditDlg.
            EntryGrid entryGrid = new EntryGrid() ;
            if ("recom_edit".equals(operateKey)){
                entryGrid = (EntryGrid)this.getView().getControl("recominfo");
            }else if ("train_edit".equals(operateKey)){
                entryGrid = (EntryGrid)this.getView().getControl("traininfo");
            }
            int[] selectRows = entryGrid.getSelectRows();

            // An empty selection stops with a tip and opens no dialog.
            if (ArrayUtils.isEmpty(selectRows)){
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "InpConvoMultiPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            // Editing more than one row at once is refused.
            if(selectRows.length > 1){
                this.getView().showTipNotification(ResManager.loadKDString("仅支持操作一条数据。",
                        "BakCadreSelectMultiRowPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            if ("recom_edit".equals(operateKey)){//修改推荐情况信息
                showEditDlg(formShowParameter, "soebs_recominfo_dg");
            } else if ("train_edit".equals(operateKey)){
                showEditDlg(formShowParameter, "soebs_traininfo_dg");
            }

        }else if ("delete".equals(StringUtils.substringAfterLast(operateKey,"_"))){
            // Delete accepts one or more selected rows. Nothing is removed here: the operation key
            // becomes the confirm callback id, and confirmCallBack does the removal.
            EntryGrid entryGrid = new EntryGrid() ;
            if ("recom_delete".equals(operateKey)){
                entryGrid = (EntryGrid)this.getView().getControl("recominfo");
            }else if ("train_delete".equals(operateKey)){
                entryGrid = (EntryGrid)this.getView().getControl("traininfo");
            }
            int[] selectRows = entryGrid.getSelectRows();

            if (ArrayUtils.isEmpty(selectRows)){
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "InpConvoMultiPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            // The confirm box warns that deleted rows cannot be restored. Its answer comes back to
            // confirmCallBack with the operation key as the id.
            this.getView().showConfirm(ResManager.loadKDString("删除后将无法恢复，是否继续操作？", "BakCadreDeletePlugin_0", "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.OKCancel, ConfirmTypes.Delete, new ConfirmCallBackListener(operateKey, this));
        }


    }

    /**
     * The row index -1 tells closedCallBack to insert a new entry row instead of overwriting an
     * existing one.
     */
    private void showNewKeyEventDlg(FormShowParameter formShowParameter, String formId){
        FormShowParameter showParameter = getKeyEventFormParameter(formShowParameter, formId);
        showParameter.setCustomParam("key_event_entry_row", -1);
        showParameter.setCustomParam("formresrarch", "formresrarch");
        this.getView().showForm(showParameter);
    }

    /**
     * Sets up the given parameter in place and returns the same object. It opens the form modally
     * in add-new status, and its close callback id is the form id, which closedCallBack uses to
     * pick the target entry.
     */
    private FormShowParameter getKeyEventFormParameter(FormShowParameter formShowParameter, String formId){
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setSendToClient(true);
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, formId));
        return formShowParameter;
    }

    /**
     * Fills the dialog's custom parameters with the current row's values and that row's index,
     * then switches the status from add-new to edit. The dialog then returns the same index, and
     * closedCallBack overwrites that row.
     */
    private void showEditDlg(FormShowParameter formShowParameter, String formId) {
        FormShowParameter showParameter = this.getKeyEventFormParameter(formShowParameter, formId);
        int currentRowIndex = 0;
        Map<String, Object> customParam = new HashMap(10);
        // The form id picks which entry to read. Only the training dialog also gets the
        // formresrarch marker here, while new dialogs always get it in showNewKeyEventDlg.
        if ("soebs_recominfo_dg".equals(formId)){
            currentRowIndex = this.getModel().getEntryCurrentRowIndex("recominfo");
            customParam = getRecomCurrentRowData(currentRowIndex);
        } else if("soebs_traininfo_dg".equals(formId)){
            currentRowIndex = this.getModel().getEntryCurrentRowIndex("traininfo");
            customParam = getTrainCurrentRowData(currentRowIndex);
            showParameter.setCustomParam("formresrarch", "formresrarch");
        }

        // The index is sent back by the dialog in its return map, tying the result to the edited
        // row.
        customParam.put("key_event_entry_row", currentRowIndex);
        showParameter.getCustomParams().putAll(customParam);
        showParameter.setStatus(OperationStatus.EDIT);
        this.getView().showForm(showParameter);
    }

    /**
     * Copies one recomInfo row into a map of five values: the type, evaluation and date, plus one
     * pair of fields chosen by recomorgtype. With recomorgtype "1" it copies the text organisation
     * and recomerout; with any other value it copies recomorg and recomer.
     */
    private Map<String,Object> getRecomCurrentRowData(int currentRowIndex){
        // The data entity holds the entry collections, and the given index selects a row of
        // recominfo.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject curRowObj = dataEntity.getDynamicObjectCollection("recominfo").get(currentRowIndex);

        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(5);
        customParam.put("recomorgtype", curRowObj.get("recomorgtype"));
        // A multilingual field is stored as an OrmLocaleValue, and getLocaleValue passes only the
        // current language's text to the dialog. Any other value is passed as it is.
        if(curRowObj.get("recomeva") instanceof OrmLocaleValue) {
            customParam.put("recomeva", ((OrmLocaleValue) curRowObj.get("recomeva")).getLocaleValue());
        } else {
            customParam.put("recomeva", curRowObj.get("recomeva"));
        }
        customParam.put("recomdate", curRowObj.get("recomdate"));
        if("1".equals(curRowObj.get("recomorgtype"))) {
            customParam.put("recomorgtext", curRowObj.get("recomorgtext"));
            customParam.put("recomerout", curRowObj.get("recomerout"));
        } else {
            customParam.put("recomorg", curRowObj.get("recomorg"));
            customParam.put("recomer", curRowObj.get("recomer"));
        }

        return customParam;
    }

    /**
     * Copies one traininfo row into a map of four values for the training dialog.
     */
    private Map<String,Object> getTrainCurrentRowData(int currentRowIndex){
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject curRowObj = dataEntity.getDynamicObjectCollection("traininfo").get(currentRowIndex);

        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(4);
        // The ".id" paths read the primary key of the referenced target and measure, not the whole
        // referenced object.
        customParam.put("traintarget", curRowObj.get("traintarget.id"));
        customParam.put("trainmeasure", curRowObj.get("trainmeasure.id"));
        customParam.put("trainresult", curRowObj.get("trainresult"));
        // As with recomeva, a multilingual description is reduced to its current-language text.
        if(curRowObj.get("traindesc") instanceof OrmLocaleValue) {
            customParam.put("traindesc", ((OrmLocaleValue) curRowObj.get("traindesc")).getLocaleValue());
        } else {
            customParam.put("traindesc", curRowObj.get("traindesc"));
        }

        return customParam;
    }

    /**
     * Gets the result of the add or edit dialogs opened above. The action id equals the dialog's
     * form id, and a null return, such as a dialog closed without data, changes nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("soebs_recominfo_dg".equals(actionId)){
            Object returnData = closedCallBackEvent.getReturnData();
            if (!Objects.isNull(returnData)) {
                // The dialog's return map carries the row index and the row data, and the helper
                // writes both back into recominfo.
                Map<String, Object> returnDataMap = (Map<String, Object>) returnData;                                //设置事件信息
                this.setKeyEventDataToCardEntry(returnDataMap);
            }
        }
        if ("soebs_traininfo_dg".equals(actionId)){
            Object returnData = closedCallBackEvent.getReturnData();
            if (!Objects.isNull(returnData)) {
                Map<String, Object> returnDataMap = (Map<String, Object>) returnData;
                this.setTrainKeyEventDataToCardEntry(returnDataMap);
            }
        }
    }

    /**
     * Writes a recommendation dialog result into recominfo. The index -1 inserts a new row at
     * position 0; any other index overwrites that row. Most values come straight from the map, but
     * recomdate is read from the DynamicObject under recomData.
     */
    private void setKeyEventDataToCardEntry(Map<String, Object> returnDataMap) {
        int entryRow = (int) returnDataMap.get("key_event_entry_row");
        DynamicObject keyEventDataEntity = (DynamicObject) returnDataMap.get("recomData");
        int appendRowIndex ;
        if(entryRow == -1) {
            // Any row index other than -1 is taken to be an existing row of recominfo.
            appendRowIndex = this.getView().getModel().createNewEntryRow("recominfo", 0, null);
        } else {
            appendRowIndex = entryRow;
        }
        this.getModel().setValue("recomeva", returnDataMap.get("recomeva"), appendRowIndex);
        this.getModel().setValue("recomorgtype", returnDataMap.get("recomorgtype"), appendRowIndex);
        this.getModel().setValue("recomerout", returnDataMap.get("recomerout"), appendRowIndex);
        this.getModel().setValue("recomer", returnDataMap.get("recomer"), appendRowIndex);
        this.getModel().setValue("recomorg", returnDataMap.get("recomorg"), appendRowIndex);
        this.getModel().setValue("recomorgtext", returnDataMap.get("recomorgtext"), appendRowIndex);
        this.getModel().setValue("recomdate", keyEventDataEntity.getDate("recomdate"), appendRowIndex);

        // After the write, the "recommend" control is shown only if recominfo has at least one
        // row.
        eventDataFlexVisible("recommend");
    }

    /**
     * Writes a training dialog result into traininfo with the same -1 rule, but reads all four
     * values from the DynamicObject under trainData rather than from the map.
     */
    private void setTrainKeyEventDataToCardEntry(Map<String, Object> returnDataMap) {
        int entryRow = (int)returnDataMap.get("key_event_entry_row");
        DynamicObject keyEventDataEntity = (DynamicObject)returnDataMap.get("trainData");
        int appendRowIndex;
        if(entryRow == -1) {
            appendRowIndex = this.getView().getModel().createNewEntryRow("traininfo", 0, (DynamicObject)null);
        } else {
            appendRowIndex = entryRow;
        }
        this.getView().getModel().setValue("traintarget", keyEventDataEntity.get("traintarget"), appendRowIndex);
        this.getView().getModel().setValue("trainmeasure", keyEventDataEntity.get("trainmeasure"), appendRowIndex);
        this.getView().getModel().setValue("trainresult", keyEventDataEntity.get("trainresult"), appendRowIndex);
        this.getView().getModel().setValue("traindesc", keyEventDataEntity.get("traindesc"), appendRowIndex);
    }

    /**
     * Shows the named control when the recominfo entry has rows and hides it when the entry is
     * empty.
     */
    public void eventDataFlexVisible(String dataFlex) {
        boolean dataEmpty = this.eventDataEmpty();
        this.getView().setVisible(!dataEmpty, new String[]{dataFlex});
    }

    /**
     * Returns true when recominfo has zero rows. This is the only entry checked, whatever control
     * name is passed to eventDataFlexVisible.
     */
    public boolean eventDataEmpty() {
        DynamicObjectCollection keyEventEntry = this.getKeyEventEntry();
        return keyEventEntry.size() == 0;
    }

    private DynamicObjectCollection getKeyEventEntry() {
        return this.getModel().getEntryEntity("recominfo");
    }

    /**
     * Finishes a delete that the user confirmed. The callback id is the operation key given in
     * dealButtonEvent, and only the "Yes" result removes rows.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if("recom_delete".equals(messageBoxClosedEvent.getCallBackId()) && "Yes".equals(messageBoxClosedEvent.getResultValue())){
            EntryGrid recomInfo = (EntryGrid)this.getView().getControl("recominfo");
            // The selection is read again at this point, so the rows deleted are the ones selected
            // when the box closes.
            int[] selectRows = recomInfo.getSelectRows();
            this.getModel().deleteEntryRows("recominfo",selectRows);
        }else if("train_delete".equals(messageBoxClosedEvent.getCallBackId()) && "Yes".equals(messageBoxClosedEvent.getResultValue())){
            EntryGrid trainInfo = (EntryGrid)this.getView().getControl("traininfo");
            int[] selectRows = trainInfo.getSelectRows();
            this.getModel().deleteEntryRows("traininfo",selectRows);
        }
    }
}
