/*
 * Shows one record read-only with a header and a history list. Before opening, a known primary key
 * sets the caption to the person's name and forces view status. After binding, the header is
 * filled from the record, the person base info and a birthday lookup. The card entry is then
 * rebuilt from that person's current-version rows, with their attachments copied into the page.
 * The "enterresult" operation, once it succeeds and a lock on the record is granted, opens a modal
 * decision form.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;
import kd.sihc.soebs.common.constants.cadre.probation.CadreProbationDetailConstants;

/**
 * 干部试用期信息 +查看
 */
public class CadreProbationDetailPlugin extends HRDataBaseEdit implements CadreProbationDetailConstants {

    /**
     * This helper is shared by all instances and is used only to query single fields of the record
     * by id.
     */
    private static final HRBaseServiceHelper SOEBS_CADREPROBATION_HELPER = new HRBaseServiceHelper("soebs_cadreprobation");

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // The cast assumes the form is always opened as a bill, so a primary key can be read.
        BillShowParameter billShowParameter = (BillShowParameter) args.getFormShowParameter();
        Object pkId = billShowParameter.getPkId();
        // Caption and status are changed only when a primary key was passed; otherwise the
        // parameter is left as given.
        if(Objects.nonNull(pkId)){
            DynamicObject cadreProbation = SOEBS_CADREPROBATION_HELPER.queryOne("person.name",new QFilter("id","=",pkId));
            String personName = cadreProbation.getString("person.name");
            // The caption template takes the person's name as its single %s argument.
            billShowParameter.setCaption(ResManager.loadKDString("干部试用期管理-%s"," CadreProbationDetailPlugin_0",
                    "sihc-soebs-formplugin",new Object[]{personName}));
            // The status is forced to VIEW whatever status the caller requested.
            billShowParameter.setStatus(OperationStatus.VIEW);
        }
        super.preOpenForm(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView view = this.getView();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only the "enterresult" operation is handled here; any other operation gets just the base
        // behaviour.
        if (HRObjectUtils.equals(operateKey, "enterresult")) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if(!operationResult.isSuccess()){
                return;
            }
            // The record's primary key string is used both as the lock id and, as a Long, as the
            // parameter for the decision form.
            String id = this.getModel().getDataEntity().getPkValue().toString();
            // The lock targets this record under entity "soebs_cadreprobation" and operation
            // "enterresult". If it is not granted, the error text collected in message is shown
            // and no form opens.
            MutexLockInfo mutexLockInfo = new MutexLockInfo(id, null,
                    null, "soebs_cadreprobation",
                    "enterresult", true, null);
            StringBuilder message = new StringBuilder();
            if (!MutexHelper.require(mutexLockInfo, message)) {
                view.showErrorNotification(message.toString());
                return;
            }

            // The decision form opens modally. Its close callback is keyed
            // "soebs_recdiscdecisions", and it receives the record id under the custom parameter
            // "enterresult".
            FormShowParameter recDiscFormShowParameter = new FormShowParameter();
            recDiscFormShowParameter.setFormId("soebs_recdiscdecisions");
            recDiscFormShowParameter.setCloseCallBack(new CloseCallBack(this, "soebs_recdiscdecisions"));
            recDiscFormShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            recDiscFormShowParameter.setCustomParam("enterresult", Long.valueOf(id));
            view.showForm(recDiscFormShowParameter);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject){
        super.afterBindData(eventObject);

        // The person id read from the bound record drives both the header and the history list, so
        // binding must finish before either is filled.
        Long personId = this.getView().getModel().getDataEntity().getLong("person.id");
        this.setHeadAreaLabel(personId);
        this.setRegLuaResultAreaLabel(personId);
    }

    /**
     * @desc 设置头部信息
     */
    public void setHeadAreaLabel(Long personId) {
        Label nameLabel = (Label) this.getView().getControl("name");
        Label numberLabel = (Label) this.getView().getControl("number");
        Image headSculptureLabel = (Image) this.getView().getControl("headsculpture");
        Label orgNameLabel = (Label) this.getView().getControl("orgname");
        Label genderLabel = (Label) this.getView().getControl("gender");
        Label ageLabel = (Label) this.getView().getControl("age");

        // The person base info supplies the staff number, the gender and a fallback birthday.
        Map<String, Object> personBaseInfo = AppointExternalService.getPersonBaseInfo(personId);
        String personNumber = (String) personBaseInfo.get("number");

        String personName = this.getView().getModel().getDataEntity().getString("person.name");
        String headSculptureString = this.getView().getModel().getDataEntity().getString("person.headsculpture");
        String orgName = this.getView().getModel().getDataEntity().getString("org.name");

        // The business status is read from the database by primary key, not from the bound model.
        DynamicObject cadreProbation = SOEBS_CADREPROBATION_HELPER.queryOne("bussinessstatus",new QFilter("id","=",this.getModel().getDataEntity().getPkValue()));
        String businessStatus = cadreProbation.getString("bussinessstatus");

        nameLabel.setText(personName);
        numberLabel.setText(personNumber);
        orgNameLabel.setText(orgName);
        headSculptureLabel.setUrl(UrlService.getImageFullUrl(headSculptureString));
        // All three status tags are hidden first, so at most one is visible after the switch. A
        // status other than A, B or C leaves all three hidden and the enterresult button as it
        // was.
        this.getView().setVisible(false, new String[]{"probationary", "completed", "abandoned"});
        switch (businessStatus){
            //试用中
            case "A":
                this.getView().setVisible(true,new String[]{"probationary"});
                this.getView().setVisible(true, new String[]{"enterresult"});
                break;
            //结束
            case "B":
                this.getView().setVisible(true,new String[]{"completed"});
                this.getView().setVisible(false, new String[]{"enterresult"});
                break;
            //中止
            case "C":
                this.getView().setVisible(true,new String[]{"abandoned"});
                this.getView().setVisible(false, new String[]{"enterresult"});
                break;
        }
        // Each tag container is refreshed so the visibility changes reach the client.
        this.getView().updateView("probationary");
        this.getView().updateView("completed");
        this.getView().updateView("abandoned");

        String gender = (String) personBaseInfo.get("gender");
        genderLabel.setText(gender);


        // A birthday on the hrpi_pernontsprop row whose id equals the person id is preferred;
        // without one, the base info birthday is used.
        DynamicObject nonTaDynamicObject = new HRBaseServiceHelper("hrpi_pernontsprop").queryOne("birthday",new QFilter("id", "=", personId));
        Date birthday = null;
        if (Objects.nonNull(nonTaDynamicObject) && Objects.nonNull(nonTaDynamicObject.getDate("birthday"))) {
            birthday = nonTaDynamicObject.getDate("birthday");
        } else {
            birthday = (Date) personBaseInfo.get("birthday");
        }

        if (Objects.nonNull(birthday)) {
            LocalDate birthdayLocalDate = birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate dateLocalDate = Instant.now().atZone(ZoneId.systemDefault()).toLocalDate();
            // Age counts only completed years in the server's default zone, so a person one day
            // short of their 34th birthday shows 33.
            Period between = Period.between(birthdayLocalDate, dateLocalDate);
            int years = between.getYears();
            ageLabel.setText(String.valueOf(years));
        } else {
            // With no birthday from either source, the container "vectorap1" is hidden, and the
            // age label keeps whatever it held.
            this.getView().setVisible(false, new String[]{"vectorap1"});
        }
    }

    /***
    * @desc 设置要查看的人员所属转正定级信息
    */
    public void setRegLuaResultAreaLabel(Long personId){
        // All current-version rows of the person are loaded from entity "soecs_cadreprobation",
        // the same entity later used for the attachment lookups.
        DynamicObject[] cadreProbationArray = new HRBaseServiceHelper("soecs_cadreprobation").loadDynamicObjectArray(new QFilter[]{new QFilter("person.id", "=", personId).and(new QFilter("iscurrentversion", "=", "1"))});
        // Rows are sorted by createtime ascending before being inserted.
        List<DynamicObject> cadreProbation = Arrays.stream(cadreProbationArray).sorted(Comparator.comparing(row -> row.getDate("createtime"))).collect(Collectors.toList());

        // Existing entry rows are cleared so that binding again does not duplicate the history.
        getModel().deleteEntryData("entryentity");

        // The blank-data placeholder is hidden only when at least one row exists.
        if(cadreProbation.size() != 0){
            this.getView().setVisible(Boolean.FALSE,new String[]{"blankdataflex"});
        }

        for(DynamicObject cadreProbationResDY : cadreProbation){
            // Each row is inserted at index 0, so with the ascending sort the last-created record
            // ends up first. For rows created in order X then Y, Y sits at index 0 and X at index
            // 1.
            int entryIndex = this.getModel().createNewEntryRow("entryentity", 0, null);
            this.getView().updateView("entryentity");

            Date operatorDate = cadreProbationResDY.getDate("createtime");
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            // The creation time is shown as a "yyyy-MM-dd" string in the server's default zone.
            String operatorDateFormatStr = operatorDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().format(formatter);
            this.getView().getModel().setValue("operatordate", operatorDateFormatStr, entryIndex);

            String operatorName = cadreProbationResDY.getString("creator.name");
            this.getView().getModel().setValue("operatorname", operatorName, entryIndex);

            String operatorNumber = cadreProbationResDY.getString("creator.number");
            this.getView().getModel().setValue("operatornumber", operatorNumber, entryIndex);

            String regLuaResult = cadreProbationResDY.getString("regluarresult.name");
            this.getView().getModel().setValue("regluaresult", regLuaResult, entryIndex);

            Date realRegLuaDate = cadreProbationResDY.getDate("regluardate");
            this.getView().getModel().setValue("realregluadate", realRegLuaDate, entryIndex);

            Date preRegLuaDate = cadreProbationResDY.getDate("preregluardate");
            this.getView().getModel().setValue("preregluadate", preRegLuaDate, entryIndex);

            Date extPreRegLuaDate = cadreProbationResDY.getDate("extpreregluardate");
            this.getView().getModel().setValue("extpreregluadate", extPreRegLuaDate, entryIndex);

            Date ptyCmMteStartDate = cadreProbationResDY.getDate("ptycmmtestartdate");
            this.getView().getModel().setValue("ptycmmtestartdate", ptyCmMteStartDate, entryIndex);

            // Counts are stored as text. A null value is written as null, so no number is shown
            // for a missing count.
            if(Objects.nonNull(cadreProbationResDY.get("ptycmmteattendnum"))){
                int ptyCmMteAttendNum = cadreProbationResDY.getInt("ptycmmteattendnum");
                this.getView().getModel().setValue("ptycmmteattendnum", String.valueOf(ptyCmMteAttendNum), entryIndex);
            }else{
                this.getView().getModel().setValue("ptycmmteattendnum", null, entryIndex);
            }
            if(Objects.nonNull(cadreProbationResDY.get("ptycmmteagreenum"))){
                int ptyCmMteAgreeNum = cadreProbationResDY.getInt("ptycmmteagreenum");
                this.getView().getModel().setValue("ptycmmteagreenum", String.valueOf(ptyCmMteAgreeNum), entryIndex);
            }else{
                this.getView().getModel().setValue("ptycmmteagreenum", null, entryIndex);
            }

            String regWfrView = cadreProbationResDY.getString("regwfrview");
            this.getView().getModel().setValue("regwfrview", regWfrView, entryIndex);

            // The record's "attachmentpanelap_std" files are each tagged with a fresh upload uid,
            // this view's entity id and this page's "id" value. They are then saved through the
            // attachment field's model under the current page id.
            AttachmentEdit stdAttachmentField = (AttachmentEdit)this.getView().getControl("attachmentfield");
            List<Map<String, Object>> stdAttachments = AttachmentServiceHelper.getAttachments("soecs_cadreprobation", cadreProbationResDY.getLong("id"), "attachmentpanelap_std");

            stdAttachments.stream().forEach(attach->{
                attach.put("uid", this.getUid().toString());
                attach.put("entityNum", this.getView().getEntityId());
                attach.put("billPkId", String.valueOf(this.getModel().getValue("id")));
            });

            List<DynamicObject> savedStdAttachments = stdAttachmentField.getAttachmentModel().saveAttachments(stdAttachmentField.getModel(),this.getView().getPageId(),
                    this.getModel().getDataEntityType().getName(), stdAttachments);
            List<Long> stdIdSet = new ArrayList<>();
            savedStdAttachments.stream().forEach(save -> stdIdSet.add(save.getLong("id")));
            // The row's attachment field receives the ids of the saved attachment objects, in the
            // order they were returned.
            this.getModel().setValue("attachmentfield",stdIdSet.toArray(), entryIndex);

            // The "attachmentpanelap_reg" panel goes through the same steps into
            // "attachmentfield1".
            AttachmentEdit regAttachmentField = (AttachmentEdit)this.getView().getControl("attachmentfield1");
            List<Map<String, Object>> regAttachments = AttachmentServiceHelper.getAttachments("soecs_cadreprobation", cadreProbationResDY.getLong("id"), "attachmentpanelap_reg");

            regAttachments.stream().forEach(attach->{
                attach.put("uid", this.getUid().toString());
                attach.put("entityNum", this.getView().getEntityId());
                attach.put("billPkId", String.valueOf(this.getModel().getValue("id")));
            });

            List<DynamicObject> savedRegAttachments = regAttachmentField.getAttachmentModel().saveAttachments(regAttachmentField.getModel(),this.getView().getPageId(),
                    this.getModel().getDataEntityType().getName(), regAttachments);
            List<Long> regIdSet = new ArrayList<>();
            savedRegAttachments.stream().forEach(save -> regIdSet.add(save.getLong("id")));
            this.getModel().setValue("attachmentfield1",regIdSet.toArray(), entryIndex);
        }

        CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity");
        DynamicObjectCollection entryentity = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // Each row's attachment field is hidden when the saved list for that row is empty, so rows
        // without files show no empty attachment box.
        for(int index = 0; index < entryentity.size(); index++){
            if(entryentity.get(index).getDynamicObjectCollection("attachmentfield").size() == 0){
                cardEntry.setChildVisible(false, index, new String[]{"attachmentfield"});
            }
            if(entryentity.get(index).getDynamicObjectCollection("attachmentfield1").size() == 0){
                cardEntry.setChildVisible(false, index, new String[]{"attachmentfield1"});
            }
        }
        // One final refresh pushes all row values and child visibility to the client.
        this.getView().updateView("entryentity");
    }

    /**
     * Builds "rc-upload-" followed by the current epoch milliseconds, a dash and one random digit
     * from 0 to 9.
     */
    private StringBuffer getUid() {
        StringBuffer uid = new StringBuffer("rc-upload-");
        SecureRandom secureRandom = new SecureRandom();
        uid.append(new Date().getTime());
        uid.append("-");
        int index = secureRandom.nextInt(10);
        uid.append(index);
        return uid;
    }
}
