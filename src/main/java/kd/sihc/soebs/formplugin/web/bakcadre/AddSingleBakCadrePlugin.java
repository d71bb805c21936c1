/*
 * Drives a form for adding one reserve cadre record. Picking an employee fills person, company,
 * department, position and org fields from the employee's main position, and opens a term-entry
 * child form inside flex_backinfo. The child's page id is kept in the page cache under
 * childPageId, so a child page must have been opened before savebak runs. Save checks the parent,
 * then checks that no in-effect file exists for the person, then checks the child, and passes the
 * child's data, attachments and a pre-generated backFileId as option variables. On success the
 * form returns "1" to its parent and closes.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.helper.CommonQFilterHelper;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @description:新增后备干部
 */
public class AddSingleBakCadrePlugin extends AbstractFormPlugin implements BeforeF7SelectListener{
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Both pickers send their before-open event to beforeF7Select on this plugin, which
        // branches on the property name.
        BasedataEdit manageorg = getView().getControl("manageorg");
        manageorg.addBeforeF7SelectListener(this);
        BasedataEdit employee = getView().getControl("employee");
        employee.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
        // The managing-org picker gets a one-element JSON list holding id 1040, and the same id is
        // also stored as a string in the page cache under fastFilterStructProjectId.
        if("manageorg".equals(beforeF7SelectEvent.getProperty().getName())){
            parameter.setCustomParam("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            parameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));
            getView().getPageCache().put("fastFilterStructProjectId", "1040");
        }else if("employee".equals(beforeF7SelectEvent.getProperty().getName())){
            String appId = AppMetadataCache.getAppInfo("soecadm").getId();
            // Gets the orgs the current user holds for soebs_bakcadrefile within the soecadm app;
            // a user with all-org permission gets an unfiltered employee picker.
            HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(
                    RequestContext.get().getCurrUserId(), "25",appId, "soebs_bakcadrefile", "47150e89000000ac");
            List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
            if (Boolean.FALSE.booleanValue() == allPermOrgs.hasAllOrgPerm()) {
                handleEmployee(hasPermOrgs, beforeF7SelectEvent);
            }
        }
    }
    /**
     * Collects hspm_ermanfile rows in the permitted orgs that also pass the status,
     * current-version, primary-position, file-type, init-status and data-status conditions. The
     * employee picker is then limited to those rows' employee ids.
     */
    public void handleEmployee(List<Long> hasPermOrgs,BeforeF7SelectEvent beforeF7SelectEvent){
        QFilter qFilter = new QFilter("org", "in",hasPermOrgs);
        qFilter.and(new QFilter("businessstatus", "=", "1"));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("empposrel.isprimary", "=", "1"));
        qFilter.and(CommonQFilterHelper.getErfiletypeMainErfiletypeassign("filetype"));
        qFilter.and(QFilterUtil.getInitStatusFinish());
        qFilter.and(new QFilter("datastatus","=","1"));
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        DynamicObject[] query = hrBaseServiceHelper.query("id,employee",qFilter.toArray());
        // With no matching file there is nothing to choose from, so a tip is shown and the picker
        // is not opened.
        if (ArrayUtils.isEmpty(query)) {
            this.getView().showTipNotification(ResManager.loadKDString("当前人事管理组织下无人员，请先添加人员。", "AddSingleBakCadrePlugin_3", "sihc-soebs-formplugin", new Object[0]));
            beforeF7SelectEvent.setCancel(true);
        } else {
            // Each row gives its employee.id; a repeated id only repeats a value inside the in
            // filter.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", Arrays.stream(query).map(q -> q.getLong("employee.id")).toArray()));
        }
    }
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The head and term-entry areas stay hidden until an employee is chosen.
        getView().setVisible(Boolean.FALSE,"flex_head","flex_backinfo");
        //主键Id
        getView().getPageCache().put("backFileId", String.valueOf(ID.genLongId()));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Org starts empty on a new record and is filled only through setEmployeeData.
        getModel().setValue("org",null);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        // Only the first entry of the change set is read.
        ChangeData changeData = evt.getChangeSet()[0];
        String name = evt.getProperty().getName();
        //员工
        if ("employee".equals(name)){
            //暂无数据的图标显示
            this.getView().setVisible(changeData.getNewValue() == null, "flex_nodata");
            // The no-data icon and the two panels switch opposite to each other. Org is cleared so
            // an earlier employee's org does not stay when the new employee has no main position.
            this.getView().setVisible(changeData.getNewValue() != null, "flex_head", "flex_backinfo");
            getModel().setValue("org",null);
            if (changeData.getNewValue() != null){
                DynamicObject employee = (DynamicObject)changeData.getNewValue();
                // isEffectFile clears the field and shows the error itself, so here the handler
                // just stops without filling any data.
                if (isEffectFile(employee)) {
                    return;
                }
                setEmployeeData(employee);
            }
        }
    }
    /**
     * Queries main positions for this single employee id and copies company, adminorg, position,
     * job, stdposition and depemp from the first result. Org comes from a separate lookup by
     * employee id. The child form opens only when a main position exists, so without one no new
     * child page id is cached.
     */
    public void setEmployeeData(DynamicObject employee){
        // 通过选择人员带入任职、部门、公司、人员数据
        IDataModel model = getView().getModel();
        List<Object> employees = new ArrayList(3);
        employees.add(employee.getLong("id"));
        DynamicObject[] mainPoses = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(employees);
        // 查询不到数据，则不带入相关字段值
        if (HRArrayUtils.isEmpty(mainPoses)) {
            return;
        }
        // When several main positions come back, only the first is used.
        DynamicObject mainPos = mainPoses[0];
        //任期填报开始
        showBakCadReperiodPage();
        model.setValue("person", employee.getLong("person.id"));
        model.setValue("company", mainPos.get("company"));
        model.setValue("adminorg", mainPos.get("adminorg"));
        model.setValue("position", mainPos.get("position"));
        model.setValue("job", mainPos.get("job"));
        model.setValue("stdposition", mainPos.get("stdposition"));
        model.setValue("depemp", mainPos.get("depemp"));
        DynamicObject orgDyn = BakCadreApplicationService.getInstance().getOrgByEmployeeId(employee.getLong("id"));
        model.setValue("org", orgDyn);
    }
    /**
     * Checks by the person's personindexid, not the employee id, so an in-effect file for the same
     * person under any employee counts. A hit clears the employee, shows an error and returns
     * true; both callers stop on true.
     */
    private boolean isEffectFile(DynamicObject employee){
        DynamicObject[] result =
                BakCadreFileService.queryEffectBakCadreFileByPid(employee.getDynamicObject("person").getLong("personindexid"));
        if (result.length > 0) {
            getModel().setValue("employee", null);
            this.getView().showErrorNotification(ResManager.loadKDString("已存在“生效中”后备干部档案。", "AddSingleBakCadrePlugin_1", "sihc-soebs-formplugin", new Object[0]));
            return true;
        }
        return false;
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 保存前校验填报界面数据的合法性
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // The checks run in a fixed order: parent savecheck, the in-effect file check, then the
        // child's checksave. Any failure cancels savebak before option variables are set.
        if (HRStringUtils.equals("savebak", operate.getOperateKey())) {
            // 点击保存按钮，校验父界面值
            OperationResult resultParent = getView().invokeOperation("savecheck");
            if (!resultParent.isSuccess()) {
                args.setCancel(true);
                return;
            }
            // 获取子界面
            FormView childFormView = (FormView) getView().getView(getView().getPageCache().get("childPageId"));
            // 判断新增后备干部记录中是否有相同人员的生效后备干部记录
            if (isEffectFile(getModel().getDataEntity().getDynamicObject("employee"))) {
                args.setCancel(true);
                return;
            }
            // 校验子界面
            OperationResult resultChild = childFormView.invokeOperation("checksave");
            // 发送子界面指令
            getView().sendFormAction(childFormView);
            // The child's pending client actions were already sent before this test, so they reach
            // the client whether or not the save goes ahead.
            if (!resultChild.isSuccess()) {
                args.setCancel(true);
                return;
            }
            // 保存子界面数据
            OperateOption operateOption = operate.getOption();
            // The save operation receives the cached file id, the child's full data entity
            // serialized to Base64, and a JSON map of attachment lists. idensubject and reportorg
            // are also copied from the child onto the parent model before saving.
            operateOption.setVariableValue("backFileId", getView().getPageCache().get("backFileId"));
            operateOption.setVariableValue("childEntity",
                    SerializationUtils.serializeToBase64(childFormView.getModel().getDataEntity(true)));
            getModel().setValue("idensubject", childFormView.getModel().getValue("idensubject"));
            getModel().setValue("reportorg", childFormView.getModel().getValue("reportorg"));
            //附件面板
            Map<String, List<Map<String, Object>>> attachmentDatas = new HashMap(16);
            setAttachmentData(attachmentDatas, childFormView, "attachmentpanelap");
            setAttachmentData(attachmentDatas, childFormView, "surveyattachment");
            setAttachmentData(attachmentDatas, childFormView, "talkattachment");
            setAttachmentData(attachmentDatas, childFormView, "reviewattachment");
            setAttachmentData(attachmentDatas, childFormView, "applyattachment");
            setAttachmentData(attachmentDatas, childFormView, "partyattachment");
            setAttachmentData(attachmentDatas, childFormView, "reportattachment");
            operateOption.setVariableValue("attachmentData",SerializationUtils.toJsonString(attachmentDatas));
        }
    }
    /**
     * Reads the named child attachment panel and puts its data in the map, replacing any earlier
     * entry with the same key.
     */
    private void setAttachmentData(Map<String, List<Map<String, Object>>> attachmentDatas,FormView childFormView,String attachName){
        AttachmentPanel attachmentPanel = childFormView.getControl(attachName);
        attachmentDatas.put(attachName, attachmentPanel.getAttachmentData());
    }
    /**
     * Builds a warning back-card tip on the given field, marked not successful, with an isChange
     * delete rule on the name field.
     */
    public static FieldTip getFieldTip(String tips,String fieldKey) {
        FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, fieldKey, tips);
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList("name"));
        tip.setSuccess(false);
        tip.setDeleteRule(deleteRule);
        return tip;
    }
    /**
     * Builds the same tip as getFieldTip, but the caller sets the success flag; passing false
     * gives the same result as getFieldTip.
     */
    public static FieldTip getFieldTipListenValue(String tips, String fieldKey, boolean flag) {
        FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, fieldKey, tips);
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList("name"));
        tip.setSuccess(flag);
        tip.setDeleteRule(deleteRule);
        return tip;
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        //点击保存事件，判断数据库是否更新成功
        if(StringUtils.equals(operate.getOperateKey(),"savebak") && afterDoOperationEventArgs.getOperationResult().isSuccess()){
            //保存成功给后备干部引导页返回数据，并关闭窗口
            getView().returnDataToParent("1");
            getView().close();
        }
    }

    /**
     *显示任期填报子页面容器
     */
    private void showBakCadReperiodPage() {
        // Each call opens soebs_addbakcadreperi_inf in add-new mode with a new UUID-suffixed page
        // id and overwrites childPageId. After a later employee pick, beforeDoOperation uses the
        // newest child page.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setFormId("soebs_addbakcadreperi_inf");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 子界面的目标容器id
        showParameter.getOpenStyle().setTargetKey("flex_backinfo"); // 在表单容器中绑定的目标
        // 标识来源于哪个界面
        showParameter.setCustomParam("source", "soebs_bakcadrefile"); // 标识来源于哪个界面
        // 生成子界面的pageId
        String pageId = "addbakcadreperiod"+ UUID.randomUUID().toString();
        showParameter.setPageId(pageId);
        // 由于子界面的保存和校验都是在父界面进行，需要获取到子界面的pageId
        getView().getPageCache().put("childPageId", pageId);
        getView().showForm(showParameter);
    }
}
