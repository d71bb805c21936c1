/*
 * Drives a report bill whose entry grid "rserentity" lists researchers, and delegates most
 * business rules to ReportApprDomainService and ResearcherDomainService. Binding initialises the
 * scene, attachment totals and field visibility, then hides operation-column buttons according to
 * the linked research task and plan. That hiding is reapplied after every operation and, through
 * the "hideOperateItems" cache flag, on reload and whenever a researcher form opened with
 * "CLOSE_VIEW" closes. Row deletion takes two passes: it is first cancelled for a confirmation,
 * then re-invoked without one. Unlinked researchers are then deleted at once, while linked ones
 * wait in DELETE_ENTITY_CACHE until a save or submit succeeds. A page-cache entry keyed by the
 * page id holds the ids of unlinked researchers, which are deleted when the page is released or
 * new data is created while the main org changes.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;
import kd.sihc.soebs.common.entity.bakcadre.ResearSearch;

import org.apache.commons.lang3.StringUtils;

/**
 * 呈报单页面插件类
 */
public class ReportApprovalPlugin extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {

    /**
     * Only used to record researcher id lists after deletions and after a successful save or
     * submit.
     */
    private static final Log LOG = LogFactory.getLog(ReportApprovalPlugin.class);
    private static final ResearcherDomainService RESEARCHER_DOMAINSERVICE = ServiceFactory.getService(ResearcherDomainService.class);
    /**
     * Unlike the other services this is held per plugin instance, but it is fetched from the same
     * factory.
     */
    private ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);
    private static final AttachmentService ATTACHMENT_SERVICE = ServiceFactory.getService(AttachmentService.class);

    /**
     * Page-cache key for a JSON array of ids of researchers already linked to a report, removed
     * from the grid and not yet deleted; afterDoOperation deletes them only after save, submit or
     * submiteffect succeeds.
     */
    private static final String DELETE_ENTITY_CACHE = "DELETE_ENTITY_CACHE";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Hyperlink clicks on grid cells are routed to hyperLinkClick.
        EntryGrid entryGrid = getControl("rserentity");
        entryGrid.addHyperClickListener(this);
        // F7 selection on the manageorg field is routed to beforeF7Select, which adds its filter
        // parameters.
        BasedataEdit manageorg = (BasedataEdit) getView().getControl("manageorg");
        manageorg.addBeforeF7SelectListener(this);
    }

    @Override
    public void loadData(LoadDataEventArgs e) {
        //页面已绑定过数据时才隐藏操作列按钮
        String s = this.getPageCache().get("hideOperateItems");
        // The flag is written only in afterBindData, so the first load of a page skips this and
        // later reloads reapply the hiding.
        if (!HRStringUtils.isEmpty(s)) {
            this.hideOperateItems();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        // Every researcher form opened from this plugin registers "CLOSE_VIEW", so closing any of
        // them reapplies the button hiding once the page has been bound.
        if ("CLOSE_VIEW".equals(actionId)) {
            //页面已绑定过数据时才隐藏操作列按钮
            String s = this.getPageCache().get("hideOperateItems");
            if (!HRStringUtils.isEmpty(s)) {
                this.hideOperateItems();
            }
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        reportApprDomainService.initSceneInfo(getView());
        // 初始化附件数量总数
        reportApprDomainService.initAttachmentTotal(getView());

        //设置字段是否可见
        long researchTaskId = this.getView().getModel().getDataEntity().getLong("researchtask.id");
        // Reads the task id straight from the data entity; a bill with no research task yields 0.
        reportApprDomainService.setFieldVisible(researchTaskId, getView());

        // 流程相关按钮控制
        Boolean isExistsWorkflow = (Boolean) getModel().getValue("isexistsworkflow");
        String bizKey = (String) getView().getFormShowParameter().getCustomParam("businessKey");
        // The "otherflex" panel shows only when no businessKey parameter was passed and the bill
        // reports a workflow. For example, opening from a list with isexistsworkflow true shows
        // it, while opening with a businessKey hides it. afterDoOperation repeats this rule after
        // saving and submitting.
        if (bizKey == null && isExistsWorkflow) {
            getView().setVisible(Boolean.TRUE, "otherflex");
        } else {
            getView().setVisible(Boolean.FALSE, "otherflex");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        hideOperateItems();
        this.getPageCache().put("hideOperateItems", "hideOperateItems");
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        BillModel source = (BillModel) eventObject.getSource();
        Object isChangingMainOrg = source.getContextVariable("isChangingMainOrg");
        // The context variable is compared as the string "true", not a Boolean.
        if ("true".equals(isChangingMainOrg)) {
            // Only a new bill with no research task clears the researchers cached under the page
            // id, so those unlinked temporary researchers are not left behind.
            if (this.getModel().getDataEntity().getLong("researchtask.id") == 0
                    && this.getView().getPageCache().get(this.getView().getPageId()) != null) {
                String researcherIdStr = this.getView().getPageCache().get(this.getView().getPageId());
                List<Long> researcherIds = new ArrayList<>(8);
                if (!HRStringUtils.isEmpty(researcherIdStr)) {
                    // The cached value is the JSON list written by updatePageCacheResearcherId.
                    researcherIds.addAll(SerializationUtils.fromJsonString(researcherIdStr, List.class));
                }
                if (researcherIds.size() > 0) {
                    RESEARCHER_DOMAINSERVICE.deleteTempResearchers(researcherIds);
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        String name = args.getProperty().getName();
        // Only a change to reportorg is handled here; every other field change goes no further
        // than the parent class.
        if ("reportorg".equals(name)) {
            reportApprDomainService.changedReportOrg(getView(), args);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 设置结构项目过滤条件
        FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
        // These custom parameters travel to the F7 list for manageorg, and the single id is also
        // cached as a string under "fastFilterStructProjectId".
        parameter.setCustomParam("struct_project_is_to_all_areas", "true");
        List<Long> ids = Collections.singletonList(1040L);
        parameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));
        this.getView().getPageCache().put("fastFilterStructProjectId", "1040");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        DynamicObjectCollection rserEntity = getModel().getEntryEntity("rserentity");
        switch (evt.getFieldName()) {
            case "rsername":
                String billStatus = getModel().getDataEntity().getString("billstatus");
                Object taskDetSource = this.getView().getFormShowParameter().getCustomParam("researcherTaskId");
                // The editable path needs two things: the page was not opened with a
                // "researcherTaskId" parameter, and the bill status is "A" or "G". Any other case
                // falls through to a read-only view.
                if (Objects.isNull(taskDetSource) && ("A".equals(billStatus) || "G".equals(billStatus))) {
                    Long rseEntityId = ((DynamicObject) Objects.requireNonNull(getModel())
                            .getEntryEntity("rserentity").get(evt.getRowIndex())).getLong("researcher.id");
                    String name = ((DynamicObject) getModel().getEntryEntity("rserentity").get(evt.getRowIndex()))
                            .getString("researcher.name");

                    // The row index is passed on so the opened form receives it as the "selectRow"
                    // parameter.
                    openResearcherEditForm(rseEntityId, name, this.getView().getPageId(), evt.getRowIndex());
                } else {
                    String bizKey = (String) this.getView().getFormShowParameter().getCustomParam("businessKey");
                    // With a businessKey the view form receives every row that has a researcher,
                    // so the user can move between them. Rows whose researcher id is 0 are left
                    // out, and each ResearSearch keeps its original grid row index.
                    if (!StringUtils.isEmpty(bizKey)) {
                        List<ResearSearch> researSearches = new ArrayList<>(rserEntity.size());
                        for (int index = 0; index < rserEntity.size(); index++) {
                            if (rserEntity.get(index).getLong("researcher.id") != 0) {
                                researSearches.add(new ResearSearch(rserEntity.get(index).getLong("researcher.id"),
                                        rserEntity.get(index).getString("researcher.name"),
                                        rserEntity.get(index).getString("researcher.fullnumber"),
                                        index,  null));
                            }
                        }
                        openResearcherViewForm(researSearches, evt.getRowIndex());
                        // Leaves the switch so the single-researcher detail view below is not also
                        // opened.
                        break;
                    }
                    DynamicObject rseEntityObj = ((DynamicObject) Objects.requireNonNull(getModel())
                            .getEntryEntity("rserentity").get(evt.getRowIndex())).getDynamicObject("researcher");

                    BillShowParameter formShowParameter = new BillShowParameter();
                    formShowParameter.setFormId("soebs_researcherdeta");
                    // The page id is built only from the bill's primary key, so it is the same
                    // whichever row was clicked.
                    formShowParameter.setPageId("soebs_reportapprview" + getModel().getDataEntity().getPkValue());
                    formShowParameter.setStatus(OperationStatus.VIEW);
                    formShowParameter.setCaption(String.valueOf(new LocaleString(
                            String.format(ResManager.loadKDString("呈报人员-%s", "ResearcherView_1", "sihc-soebs-formplugin",
                                    new Object[0]), rseEntityObj.getString("fullname")))));
                    formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    // The detail form is keyed by the researcher's own id, not the entry row id.
                    formShowParameter.setPkId(rseEntityObj.getLong("id"));
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_VIEW"));
                    getView().showForm(formShowParameter);
                }
                break;
            case "attachment":
                DynamicObject hyperDyObject = (DynamicObject) rserEntity.get(evt.getRowIndex());
                // Opens the attachments of the clicked row's researcher, passing the fixed type
                // "3" to the attachment service.
                ATTACHMENT_SERVICE.showAttParameter(getView(), hyperDyObject.getLong("researcher.id"),
                        "3");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        // Two-pass delete: the first call is cancelled and a confirmation is shown.
        // confirmCallBack then re-invokes "deleteentry" with isDeleteConfirm set to "false", and
        // the early return below lets that second call run instead of prompting again.
        if (HRStringUtils.equals(key, "deleteentry")) {
            // 判断是否需要二次确认删除
            boolean containsVariable = formOperate.getOption().containsVariable("isDeleteConfirm");
            if (containsVariable && "false".equals(formOperate.getOption().getVariableValue("isDeleteConfirm"))) {
                return;
            }
            args.setCancel(true);
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("deleteentry", this);
            EntryGrid entryGrid = getControl("rserentity");
            entryGrid.getSelectRows();
            // 二次确认删除
            getView().showConfirm(ResManager.loadKDString("删除后将无法恢复，是否继续操作？", "BakCadreDeletePlugin_0",
                            "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                    ConfirmTypes.Delete, confirmCallBackListener);
        } else if (HRStringUtils.equals(key, "recommend")) {
            // The domain service checks the data and may cancel the operation through args.
            reportApprDomainService.checkRecommendData(this.getView(), args);
        } else if (HRStringUtils.equals(key, "import_entrydata_hr")) {
            Object reportOrg = this.getModel().getValue("reportorg");
            // An import is refused until a reporting org has been chosen.
            if (reportOrg == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填呈报单位。",
                        "ReportApprovalPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }else if(HRStringUtils.equals(key,"customadd")){
            // 跳过数据权限校验
            formOperate.getOption().setVariableValue("skipCheckDataPermission", String.valueOf(true));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        OperationResult opResult = eventArgs.getOperationResult();
        // The customadd follow-up runs only on success. The deleteentry and recommend branches
        // below run whatever the result.
        if (opResult != null && opResult.isSuccess() && eventArgs.getOperateKey().equals("customadd")) {
            reportApprDomainService.showResearcher(eventArgs, this.getView(), this);
        } else if (eventArgs.getOperateKey().equals("deleteentry")) {
            //缓存未关联呈报单的人员数据id
            updatePageCacheResearcherId();
        } else if ("recommend".equals(eventArgs.getOperateKey())) {
            reportApprDomainService.showRecommendInfo(eventArgs, this.getView(), this);
        } else if (eventArgs.getOperateKey().equals("save") || eventArgs.getOperateKey().equals("submiteffect") || eventArgs.getOperateKey().equals("submit")) {
            // This is read before the success check, but it is used and both caches are cleared
            // only when the operation succeeded.
            String deleteEntityIdStr = this.getPageCache().get(DELETE_ENTITY_CACHE);
            if (eventArgs.getOperationResult() != null && eventArgs.getOperationResult().isSuccess()) {
                if (StringUtils.isNotEmpty(deleteEntityIdStr)) {
                    List<Long> researcherIds = JSON.parseArray(deleteEntityIdStr, Long.class);
                    RESEARCHER_DOMAINSERVICE.deleteTempResearchers(researcherIds);
                    LOG.info("ReportApprovalPlugin.afterDoOperation researcherIds:{}", researcherIds);
                }
                // Once saved, the listed researchers must no longer be deleted by pageRelease or
                // afterCreateNewData, so their cache entry is dropped.
                this.getView().getPageCache().remove(this.getView().getPageId());
                this.getPageCache().remove(DELETE_ENTITY_CACHE);
            }

            Boolean isExistsWorkflow = (Boolean) getModel().getValue("isexistsworkflow");
            String bizKey = (String) getView().getFormShowParameter().getCustomParam("businessKey");
            if (bizKey == null && isExistsWorkflow) {
                getView().setVisible(Boolean.TRUE, "otherflex");
            } else {
                getView().setVisible(Boolean.FALSE, "otherflex");
            }
        }
        //操作结束后隐藏操作列按钮
        this.hideOperateItems();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Only a Yes on the delete confirmation carries out the deletion; the report-org callback
        // below does not look at the answer.
        if (MessageBoxResult.Yes.equals(result) && "deleteentry".equals(messageBoxClosedEvent.getCallBackId())) {//呈报页面删除确认后
            OperateOption operateOption = OperateOption.create();
            // 设置不弹二次确认框
            operateOption.setVariableValue("isDeleteConfirm", "false");
            EntryGrid entryGrid = getControl("rserentity");
            // Ids are collected before the delete runs, because the selected rows are gone from
            // the entry afterwards. Selected indexes beyond the entry size are ignored.
            int[] selectRows = entryGrid.getSelectRows();
            List<Long> researcherIds = new ArrayList<>(selectRows.length);
            List<Long> noAssociationIds = new ArrayList<>(selectRows.length);
            DynamicObjectCollection rserEntity = getModel().getEntryEntity("rserentity");
            for (int index : selectRows) {
                if (index < rserEntity.size()) {
                    DynamicObject dynamicObject = rserEntity.get(index);
                    // 未关联呈报单的人员直接删除
                    if (dynamicObject.getLong("researcher.reportapprid") == 0) {
                        noAssociationIds.add(dynamicObject.getLong("researcher.id"));
                    } else {
                        // 已关联呈报单的人员在保存成功后删除
                        researcherIds.add(dynamicObject.getLong("researcher.id"));
                    }
                }
            }
            // The option makes beforeDoOperation return early instead of asking again.
            OperationResult operationResult = this.getView().invokeOperation("deleteentry", operateOption);
            // A null result is treated as success, the same as a successful result.
            if (operationResult == null || operationResult.isSuccess()) {
                if (!noAssociationIds.isEmpty()) {
                    RESEARCHER_DOMAINSERVICE.deleteTempResearchers(noAssociationIds);
                }
                if (!researcherIds.isEmpty()) {
                    // Ids cached by an earlier delete stay, so every deleted linked researcher goes on save.
                    String cachedIds = this.getPageCache().get(DELETE_ENTITY_CACHE);
                    if (StringUtils.isNotEmpty(cachedIds)) {
                        // For example, a cache of [5] plus a newly deleted linked researcher 7 is
                        // stored as [7, 5].
                        researcherIds.addAll(JSON.parseArray(cachedIds, Long.class));
                    }
                    this.getPageCache().put(DELETE_ENTITY_CACHE, JSON.toJSONString(researcherIds));
                }
                LOG.info("confirmCallBack deleteTempResearchers researcherIds:{}", researcherIds);
            }
        } else if ("CHANGE_REPORT_ORG_CALL_BACK".equals(messageBoxClosedEvent.getCallBackId())) {//呈报页面更换呈报单位确认后
            reportApprDomainService.callBackClearResrEntity(getView(), messageBoxClosedEvent);
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        // Reads the page-id entry written by updatePageCacheResearcherId. If a save cleared it,
        // nothing is deleted; otherwise the unlinked researchers are deleted when the page closes.
        String researcherIdStr = this.getPageCache().get(this.getView().getPageId());
        List<Long> researcherIds = new ArrayList<>(8);
        if (!HRStringUtils.isEmpty(researcherIdStr)) {
            researcherIds.addAll(SerializationUtils.fromJsonString(researcherIdStr, List.class));
            RESEARCHER_DOMAINSERVICE.deleteTempResearchers(researcherIds);
        }
    }

    /**
     * Overwrites the page-id entry, without merging, with the ids of all remaining rows whose
     * researcher has report id 0. An empty grid stores an empty JSON list.
     */
    private void updatePageCacheResearcherId() {
        DynamicObjectCollection rserEntity = getModel().getEntryEntity("rserentity");
        List<Long> researcherIds = new ArrayList<>(rserEntity.size());
        rserEntity.stream()
                .filter(dynamicObject -> dynamicObject.getLong("researcher.reportapprid") == 0)
                .forEach(entity -> {
                    researcherIds.add(entity.getLong("researcher.id"));
                });
        getPageCache().put(this.getView().getPageId(), SerializationUtils.toJsonString(researcherIds));
        LOG.info("updatePageCacheResearcherId researcherIds:{}", researcherIds);
    }

    //打开人员详情页面，可在分录人员间切换
    private void openResearcherViewForm(List<ResearSearch> researSearches, int index) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soebs_researcherdef");
        // Adding the global session id to the bill key gives each session its own page id for this
        // view.
        formShowParameter.setPageId("soebs_reportapprview" + getModel().getDataEntity().getPkValue() + RequestContext.get().getGlobalSessionId());
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("researSearches", JSONObject.toJSONString(researSearches));
        formShowParameter.setCustomParam("index", index);
        String bizKey = (String) this.getView().getFormShowParameter().getCustomParam("businessKey");
        // Rights are granted when a businessKey exists or the current page already received
        // "hasRight", and "hasRight" is passed on so forms opened further down keep it.
        if (HRStringUtils.isNotEmpty(bizKey) || Objects.nonNull(this.getView().getFormShowParameter().getCustomParam("hasRight"))) {
            formShowParameter.setHasRight(true);
            formShowParameter.setCustomParam("hasRight", "1");
        }
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_VIEW"));
        getView().showForm(formShowParameter);
    }

    /**
     * Builds an edit or view form for one researcher. The page id is the caller's page id plus the
     * researcher id, so each researcher gets its own tab id.
     */
    private void openResearcherEditForm(Long pkId, String name, String pageId, int selectRow) {
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setPkId(pkId);
        //选的是主表字段
        if (!HRObjectUtils.isEmpty(getModelVal("reportorg"))) {
            Long reportOrg = getModel().getDataEntity().getDynamicObject("reportorg").getLong("id");
            formShowParameter.setCustomParam("reportorg", reportOrg);
        }
        formShowParameter.setCaption(String.format(ResManager.loadKDString("呈报人员-%s", "ResearcherView_1", "sihc-soebs-formplugin",
                new Object[0]), name));
        formShowParameter.setCustomParam("resourceType", ResourceType.SURVEY_TASK_NAME.key);
        formShowParameter.setCustomParam("selectRow", selectRow);
        formShowParameter.setPageId(pageId + pkId);
        //单据状态为A或G的呈报单打开人员编辑页面
        if (getModel().getValue("billstatus").equals("G") || getModel().getValue("billstatus").equals("A")) {
            if (getPlanBoolean()) {
                formShowParameter.setStatus(OperationStatus.EDIT);
            } else {
                formShowParameter.setStatus(OperationStatus.VIEW);
            }
            formShowParameter.setFormId("soebs_researcherne_report");
        } else {
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.setFormId("soebs_researcherview");
        }
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_VIEW"));
        getView().showForm(formShowParameter);
    }

    /**
     * 隐藏按钮项
     */
    private void hideOperateItems() {
        DynamicObjectCollection collection = getModel().getDataEntity(true).getDynamicObjectCollection("rserentity");
        //人员列表为空的不做任何操作
        if (collection != null && !collection.isEmpty()) {
            OperationStatus status = getView().getFormShowParameter().getStatus();
            //单据状态为查看状态隐藏操作项所有按钮
            if (OperationStatus.VIEW.equals(status)) {
                getView().setVisible(Boolean.FALSE, "operationcolumnap");
                return;
            } else {
                //显示操作项
                getView().setVisible(Boolean.TRUE, "operationcolumnap");
            }
            //人员列表
            EntryGrid entryGrid = getControl("rserentity");
            List<String> opeIds = Lists.newArrayListWithCapacity(2);
            //呈报单行人员数据行按钮逻辑处理
            if (getModel().getDataEntity().getLong("researchtask.id") == 0) {
                //没有关联调研任务时隐藏推荐按钮
                opeIds.add("recommend");
            } else {
                // When a task is linked, researchplan is read and its three flags decide the
                // column.
                DynamicObject researchplan = (DynamicObject) getModelVal("researchplan");
                Boolean baktraininfo = researchplan.getBoolean("baktraininfo");
                Boolean bakrecominfo = researchplan.getBoolean("bakrecominfo");
                Boolean bakapply = researchplan.getBoolean("bakapply");
                //根据方案控制操作列按钮
                if (!baktraininfo && !bakrecominfo && !bakapply) {
                    //方案均未勾选时隐藏整个操作列
                    getView().setVisible(Boolean.FALSE, "operationcolumnap");
                } else {
                    opeIds.add("deleteentry");
                }
            }
            //隐藏按钮
            for (int i = 0; i < collection.size(); i++) {
                // Hiding is applied row by row, so rows added later need this method to run again,
                // which the bind, close and operation hooks do.
                entryGrid.hideOperateItems("operationcolumnap", i, opeIds);
            }
        }
    }

    /**
     * 根据导入方案判断人员页面是否可编辑
     *
     * @return 没有方案或方案任一项勾选时为true
     */
    private Boolean getPlanBoolean() {
        DynamicObject researchPlan = getModel().getDataEntity().getDynamicObject("researchplan");
        //如果没有方案
        if (HRObjectUtils.isEmpty(researchPlan)) {
            return true;
        } else {
            boolean bakTrainInfo = researchPlan.getBoolean("baktraininfo");
            boolean bakRecomInfo = researchPlan.getBoolean("bakrecominfo");
            boolean bakApply = researchPlan.getBoolean("bakapply");
            if (!bakTrainInfo && !bakRecomInfo && !bakApply) {
                return false;
            } else {
                return true;
            }
        }
    }

}
