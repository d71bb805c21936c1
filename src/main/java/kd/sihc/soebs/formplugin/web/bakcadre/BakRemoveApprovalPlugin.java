/*
 * Drives the form for removing people from the backup cadre pool. When a new bill is created it
 * fills the entry grid with backup cadre files and their training targets. The files come straight
 * from file ids when resourceType is "1", or from to-do list rows matched by person when it is
 * "2". Users add more files through a modal selection dialog (action "customadd") and set row
 * fields in bulk through a batch-setting dialog (action "batchsetting"); both dialogs report back
 * through closedCallBack. With approval turned off, savedata copies the header values onto every
 * row, runs the removal operation in beforeDoOperation, and saves the bill in afterDoOperation.
 * Two page-cache keys connect propertyChanged and confirmCallBack, so a cancelled change of manage
 * org is rolled back without a second prompt.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.hr.hspm.common.ext.file.SideBarDataDTO;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.CardExtCommon;
import kd.sdk.sihc.soehrr.common.enums.CusExceptionEnum;
import kd.sihc.soebs.business.application.external.ManageOrgExternalService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.cadre.file.MultiViewTempService;
import kd.sihc.soebs.business.cadre.file.PageRegConfigService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * Handles hyperlink clicks on the entry grid's bakname column and F7 selection on the manageorg
 * and exittype fields.
 */
public class BakRemoveApprovalPlugin extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(BakRemoveApprovalPlugin.class);
    /**
     * Callback id shared by the confirm dialog in changedManageOrg and the check in
     * confirmCallBack; it is public, so outside code can match it.
     */
    public static final String CHANGE_MANAGE_ORG_CALL_BACK = "CHANGE_MANAGE_ORG_CALL_BACK";
    /**
     * Page-cache flag set only when the user cancels a manage org change, so the property change
     * caused by restoring the old value does not prompt again.
     */
    private static final String ROLLBACK_MANAGE_ORG_CACHE = "ROLLBACK_MANAGE_ORG_CACHE";
    /**
     * Page-cache slot for the previous manage org id as a string, or "0" when there was none, read
     * back when the change is cancelled.
     */
    private static final String MANAGE_ORG_OLD_VALUE_CACHE = "MANAGE_ORG_OLD_VALUE_CACHE";
    /**
     * Reports whether the removal approval flow is currently enabled; this is checked on new-bill
     * creation and again before save or submit.
     */
    private final BakParamConfigService bakParamConfigService = (BakParamConfigService) ServiceFactory.getService(BakParamConfigService.class);
    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");
    /**
     * Saves the whole data entity directly when savedata runs with approval off.
     */
    private static final HRBaseServiceHelper REMOVE_BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_removebakapply");
    private final RemoveBakCadreFileService removeBakCadreFileService = (RemoveBakCadreFileService) ServiceFactory.getService(RemoveBakCadreFileService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        // The grid, manageorg and exittype controls must exist on the form, because their
        // listeners are attached without null checks.
        super.registerListener(eventObject);
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addHyperClickListener(this);
        BasedataEdit manageorg = this.getView().getControl("manageorg");
        manageorg.addBeforeF7SelectListener(this);
        BasedataEdit exittype = this.getView().getControl("exittype");
        exittype.addBeforeF7SelectListener(this);
        // Turns off F7 batch fill for exittype, which shares beforeF7Select with manageorg.
        exittype.setF7BatchFill(false);
    }

    /**
     * 初始化，初次加载页面事件
     **/
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // With approval off, the header fields pappsituation, pbakexitdate and pexittype become
        // mandatory and the per-row fields become optional, because savedata later copies the
        // header values onto every row.
        Boolean rembakapproval = (Boolean) getModel().getValue("rembakapproval");
        if (!rembakapproval) {
            setMustInputByApp();
        }
        String billstatus = getModel().getValue("billstatus").toString();
        // In status C the bakname cell is packaged without a link, so hyperLinkClick cannot be
        // reached from it.
        if ("C".equals(billstatus)) {
            EntryGrid entryGrid = this.getControl("entryentity");
            entryGrid.addPackageDataListener(this::packageData);
        }
        Boolean isExistsWorkflow = (Boolean) getModel().getValue("isexistsworkflow");
        String bizKey = (String) getView().getFormShowParameter().getCustomParam("businessKey");
        // The otherflex panel is shown only when the form was not opened with a businessKey
        // parameter and the bill has a workflow; afterDoOperation repeats the same rule after a
        // save or submit.
        if (bizKey == null && isExistsWorkflow) {
            getView().setVisible(Boolean.TRUE, "otherflex");
        } else {
            getView().setVisible(Boolean.FALSE, "otherflex");
        }
    }

    /**
     * 数据包打包事件
     *
     * @param event 事件
     */
    private void packageData(PackageDataEvent event) {
        // Listed keys are packaged as plain text instead of links; this runs for every packaged
        // cell once it is registered.
        event.getNoLinkKey().add("bakname");
    }

    private void setMustInputByApp() {
        EntryGrid entryGrid = getView().getControl("entryentity");
        // Relaxes the row and org requirements and makes the header p* fields mandatory; only the
        // approval-off path calls this.
        entryGrid.setMustInput("appsituation", false);
        entryGrid.setMustInput("bakexitdate", false);
        entryGrid.setMustInput("exittype", false);
        BasedataEdit org = (BasedataEdit) getView().getControl("org");
        org.setMustInput(false);
        BasedataEdit manageorg = (BasedataEdit) getView().getControl("manageorg");
        manageorg.setMustInput(false);
        ComboEdit pappsituation = (ComboEdit) getView().getControl("pappsituation");
        pappsituation.setMustInput(true);
        DateTimeEdit pbakexitdate = (DateTimeEdit) getView().getControl("pbakexitdate");
        pbakexitdate.setMustInput(true);
        BasedataEdit pexittype = (BasedataEdit) getView().getControl("pexittype");
        pexittype.setMustInput(true);
    }

    private void initSceneInfo() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Only "1" and "2" fill the entry; a missing or different resourceType leaves a new bill
        // with no rows.
        String sourceType = (String) formShowParameter.getCustomParam("resourceType");
        if (HRStringUtils.isNotEmpty(sourceType) && sourceType.equals("1")) {
            this.getView().setVisible(Boolean.FALSE, "baktodoflexpanelap");
            // For resourceType "1" the ids parameter holds backup cadre file ids, which are loaded
            // directly; no to-do rows exist, so setValueData gets an empty map.
            List<Object> bakcadreIDs = (List) formShowParameter.getCustomParam("ids");
            DynamicObject[] dynamicObjects = BAKCADREFILE_HELPER.loadDynamicObjectArray(new QFilter("id", "in", bakcadreIDs).toArray());
            if (dynamicObjects == null || dynamicObjects.length == 0) {
                return;
            }
            this.setValueData(bakcadreIDs, dynamicObjects, sourceType, new HashMap<>(8));
        } else if (HRStringUtils.isNotEmpty(sourceType) && sourceType.equals("2")) {
            this.getView().setVisible(Boolean.FALSE, "bakcadreflexpanelap");
            // For resourceType "2" the ids are to-do list ids; only rows with operatestatus "1"
            // come back.
            DynamicObject[] entryDOArrFromDB = getEntryDOArrFromDB();
            if (entryDOArrFromDB == null || entryDOArrFromDB.length == 0) {
                return;
            }

            // The exit type is prefilled only when every to-do row shares one quit type; for
            // example, quit types 5,5,5 give one key and set pexittype to 5, while 5,5,7 give two
            // keys and leave it blank.
            Map<Long, List<DynamicObject>> quitTypeMap = Arrays.stream(entryDOArrFromDB).collect(Collectors.groupingBy(dy -> dy.getLong(PropUtils.getIdDot("quittype"))));
            if (quitTypeMap.size() == 1) {
                Set<Long> quitTypeSet = quitTypeMap.keySet();
                quitTypeSet.stream().findAny().ifPresent(quitType -> this.getModel().setValue("pexittype", quitType));
            }
            // The same single-value rule applies to appointinfo, which goes into pappsituation.
            Map<String, List<DynamicObject>> appointInfoMap = Arrays.stream(entryDOArrFromDB).collect(Collectors.groupingBy(dy -> dy.getString("appointinfo")));
            if (appointInfoMap.size() == 1) {
                Set<String> appointInfoSet = appointInfoMap.keySet();
                appointInfoSet.stream().findAny().ifPresent(quitType -> this.getModel().setValue("pappsituation", quitType));
            }
            // Finds the current-version, business-status "1" files of the same persons, matched by
            // personindexid, because to-do rows point to people rather than files.
            DynamicObject[] bakCadreFileDOArr = HRBaseServiceHelper.create("soebs_bakcadrefile")
                    .loadDynamicObjectArray(
                            new QFilter[]{new QFilter("person.personindexid", "in", Arrays.stream(entryDOArrFromDB).map(dynamicObject -> dynamicObject.getDynamicObject("person").getLong("personindexid")).collect(Collectors.toList())), new QFilter("iscurrentversion", "=", '1'),
                                    new QFilter("businessstatus", "=", "1")});
            if (bakCadreFileDOArr == null || bakCadreFileDOArr.length == 0) {
                return;
            }
            List<Object> ids = Arrays.stream(bakCadreFileDOArr).map(dynamicObject -> dynamicObject.get("id")).collect(Collectors.toList());
            // Maps personindexid to its to-do row; when one person has several rows, the first one
            // wins, and setValueData copies that row's appointinfo and quittype.
            Map<Long, DynamicObject> waitBakCadMap = Arrays.stream(entryDOArrFromDB).collect(Collectors.toMap(dy -> dy.getLong("person.personindexid"), Function.identity(), (v1, v2) -> v1));
            this.setValueData(ids, bakCadreFileDOArr, sourceType, waitBakCadMap);
        }
    }

    private void setValueData(List<Object> bakcadreIDs, DynamicObject[] dynamicObjects, String sourceType, Map<Long, DynamicObject> waitBakCadMap) {
        // The header manage org is taken from the first file only; the other files' orgs are not
        // checked.
        getModel().setValue("manageorg", dynamicObjects[0].getDynamicObject("manageorg"));
        DynamicObject[] bakCadrePeroidsFromFiles = BakCadrePeroidService.getBakCadrePeroidsFromFiles(bakcadreIDs);
        // Period records are keyed by their bakcadre file id, keeping the first record when a file
        // has several.
        Map<Long, DynamicObject> bakCadrePeroids = Arrays.stream(bakCadrePeroidsFromFiles).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("bakcadre"), dynamicObject -> dynamicObject, (k1, k2) -> k1));
        // Creates one row per file; from here on, rows are addressed by the same index i as the
        // file array.
        getModel().batchCreateNewEntryRow("entryentity", dynamicObjects.length);
        for (int i = 0; i < dynamicObjects.length; i++) {
            getModel().setValue("bakcadre", dynamicObjects[i], i);
            DynamicObject waitBakCad = waitBakCadMap.get(dynamicObjects[i].getLong("person.personindexid"));
            // Only resourceType "2" copies the situation and exit type from the matched to-do row;
            // a file with no matching row keeps them blank.
            if ("2".equals(sourceType) && waitBakCad != null) {
                getModel().setValue("appsituation", waitBakCad.getString("appointinfo"), i);
                getModel().setValue("exittype", waitBakCad.getDynamicObject("quittype"), i);
            }
            if (bakCadrePeroids.get(dynamicObjects[i].getLong("id")) != null) {
                // Rows come from getDataEntity(true) so the row at index i is the one just
                // created, and training targets are appended to that row's traintarget multi-value
                // field.
                DynamicObjectCollection traintargetCollection = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(i).getDynamicObjectCollection("traintarget");
                DynamicObjectCollection dynamicObjectCollection = bakCadrePeroids.get(dynamicObjects[i].getLong("id")).getDynamicObjectCollection("traininfo");
                if (dynamicObjectCollection != null && dynamicObjectCollection.size() > 0) {
                    // For resourceType "1", a single training line's result is used as the
                    // appointment situation; with two or more lines the situation is left for the
                    // user.
                    if (dynamicObjectCollection.size() == 1 && "1".equals(sourceType)) {
                        getModel().setValue("appsituation", dynamicObjectCollection.get(0).getString("trainresult"), i);
                    }
                    for (DynamicObject traininfoObject : dynamicObjectCollection) {
                        DynamicObject traintarget = traintargetCollection.addNew();
                        traintarget.set("fbasedataid", traininfoObject.getDynamicObject("traintarget"));
                    }
                }
            }
        }
    }

    /**
     * 加载数据完成事件
     **/
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * 初始化新增事件
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // With approval off, the false flag is stored on the bill, which beforeBindData,
        // beforeDoOperation and beforeClosed all read; with approval on, manageorg is defaulted
        // when possible.
        boolean rembakApprovalStatus = bakParamConfigService.getRembakApprovalStatus();
        if (!rembakApprovalStatus) {
            this.getModel().setValue("rembakapproval", rembakApprovalStatus);
        } else {
            setManageOrg();
        }
        // Runs before the id is assigned, so the rows are filled first.
        this.initSceneInfo();
        // The id is generated up front because the removal operations pass it as removebakappid
        // before the bill is ever saved.
        this.getModel().setValue("id", ID.genLongId());
    }

    /**
     * 界面返回事件
     *
     * @param closedCallBackEvent 返回
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The selection dialog returns a list of file ids; an empty or null return skips row
        // creation but still updates the add button.
        if ("customadd".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            List<Long> bakfileIds = (List) returnData;
            if (!HRObjectUtils.isEmpty(returnData)) {
                TableValueSetter bakCadreTVS = new TableValueSetter(new String[0]);
                // Drops ids already in the grid and caps the total rows at 1000 before any row is
                // created.
                bakfileIds = checkFillUnitsSize(bakfileIds);
                for (Long entry : bakfileIds) {
                    // Each addField call adds one new row whose bakcadre holds one file id, so the
                    // rows keep the order of the ids.
                    bakCadreTVS.addField("bakcadre", new Object[]{entry});
                }
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.batchCreateNewEntryRow("entryentity", bakCadreTVS);
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                DynamicObject[] bakCadrePeroidsFromFiles = BakCadrePeroidService.getBakCadrePeroidsFromFiles(bakfileIds.stream().map(item -> item).collect(Collectors.toList()));
                Map<Long, DynamicObject> bakCadrePeroids = Arrays.stream(bakCadrePeroidsFromFiles).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("bakcadre"), dynamicObject -> dynamicObject, (newDyn, oldDyn) -> newDyn));
                // Walks every row in the entry and adds training targets for rows whose file has a
                // period record; a single training line also sets appsituation, as in
                // setValueData.
                for (DynamicObject dynamicObject : entryEntity) {
                    if (bakCadrePeroids.get(dynamicObject.getDynamicObject("bakcadre").getLong("id")) != null) {
                        DynamicObjectCollection traintargetCollection = dynamicObject.getDynamicObjectCollection("traintarget");
                        DynamicObjectCollection dynamicObjectCollection = bakCadrePeroids.get(dynamicObject.getDynamicObject("bakcadre").getLong("id")).getDynamicObjectCollection("traininfo");
                        if (dynamicObjectCollection != null && dynamicObjectCollection.size() > 0) {
                            if (dynamicObjectCollection.size() == 1) {
                                dynamicObject.set("appsituation", dynamicObjectCollection.get(0).getString("trainresult"));
                            }
                            for (DynamicObject traininfoObject : dynamicObjectCollection) {
                                DynamicObject traintarget = traintargetCollection.addNew();
                                traintarget.set("fbasedataid", traininfoObject.getDynamicObject("traintarget"));
                            }
                        }
                    }
                }
                // The rows were changed through data objects rather than setValue, so the view is
                // refreshed explicitly.
                this.getView().updateView();
            }
            int total = getModel().getEntryEntity("entryentity").size();
            // At exactly 1000 rows the add button is hidden; checkFillUnitsSize never lets the
            // count go past 1000, so any other count shows it again.
            if (total == 1000) {
                this.getView().setVisible(Boolean.FALSE, "advconbaritemap1");
            } else {
                this.getView().setVisible(Boolean.TRUE, "advconbaritemap1");
            }
        }
        if ("batchsetting".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            // Values from the batch-setting dialog are applied only to the rows currently selected
            // in the grid.
            if (!HRObjectUtils.isEmpty(returnData)) {
                Map<String, Object> returnMap = (Map) returnData;
                EntryGrid entryGrid = this.getView().getControl("entryentity");
                int[] selectRows = entryGrid.getSelectRows();
                for (int selectRow : selectRows) {
                    // A null value in the returned map leaves that field unchanged on the row.
                    if (returnMap.get("appsituation") != null) {
                        getModel().setValue("appsituation", returnMap.get("appsituation"), selectRow);
                    }
                    if (returnMap.get("bakexitdate") != null) {
                        getModel().setValue("bakexitdate", returnMap.get("bakexitdate"), selectRow);
                    }
                    if (returnMap.get("exittype") != null) {
                        getModel().setValue("exittype", returnMap.get("exittype"), selectRow);
                    }
                    // The reason is applied only when it is non-empty.
                    if (HRStringUtils.isNotEmpty(returnMap.get("reason").toString())) {
                        getModel().setValue("reason", returnMap.get("reason"), selectRow);
                    }
                }
            }
        }
    }

    /**
     * 属性值改变事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        if ("manageorg".equals(name)) {
            this.changedManageOrg(args);
        }
    }

    private void changedManageOrg(PropertyChangedArgs args) {
        // Only the first change entry is read, which holds the previous manage org value.
        Object oldValue = args.getChangeSet()[0].getOldValue();
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
        String rollbackAdminOrg = this.getPageCache().get(ROLLBACK_MANAGE_ORG_CACHE);
        // The user is asked to confirm only when rows already exist and the change is not a
        // rollback; with an empty grid the new org is simply accepted.
        if (!entryentity.isEmpty() && rollbackAdminOrg == null) {
            String orgId = oldValue != null ? ((DynamicObject) oldValue).getString("id") : "0";
            this.getPageCache().put(MANAGE_ORG_OLD_VALUE_CACHE, orgId);
            this.getView().showConfirm(ResManager.loadKDString("干部管理权组织发生变化，将清除已添加的退出后备人员信息，请确认是否继续操作？", "BakRemoveApprovalPlugin_0", "sihc-soebs-business", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CHANGE_MANAGE_ORG_CALL_BACK));
        }

        // The rollback flag is used once: when Cancel restores the old org, this second change
        // event removes the flag, so the next real change prompts again.
        if (rollbackAdminOrg != null) {
            this.getPageCache().remove(ROLLBACK_MANAGE_ORG_CACHE);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
        // Applies to both manageorg and exittype: the picker is limited to the fixed structure
        // project id 1040 across all areas, and that id is also put in the page cache under
        // fastFilterStructProjectId.
        parameter.setCustomParam("struct_project_is_to_all_areas", "true");
        List<Long> ids = Collections.singletonList(1040L);
        parameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));
        this.getView().getPageCache().put("fastFilterStructProjectId", "1040");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        if ("bakname".equals(fieldName)) {
            try {
                DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                // The clicked row's file id is reloaded from soebs_bakcadrefile so the detail page
                // gets the stored file rather than the grid's copy.
                long fileId = dynamicObjectCollection.get(evt.getRowIndex()).getDynamicObject("bakcadre").getLong("id");
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_bakcadrefile");
                DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
                this.showRelatedPage(dynamicObject);
            } catch (Exception esc) {
                LOG.error("BakRemoveApprovalPlugin hyperLinkClick person_name esc:", esc);
                this.getView().showErrorNotification(ResManager.loadKDString("程序异常，请联系管理员。", "CadreFileListPlugin_4", "sihc-soebs-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        // Read once here and used by the savedata branch below.
        Boolean rembakapproval = (Boolean) this.getModel().getValue("rembakapproval");
        // The approval setting is checked live against the config service, not against the value
        // stored on the bill; if approval has been turned off since, the pool tips are shown and
        // the operation is cancelled.
        if ("save".equals(key) || "submiteffect".equals(key) || "submit".equals(key)) {
            boolean rembakApprovalStatus = bakParamConfigService.getRembakApprovalStatus();
            if (!rembakApprovalStatus) {
                removeBakCadreFileService.showPoolTips(this.getView(), this);
                args.setCancel(true);
                return;
            }
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            // Joins the person names of all rows with ";" into rembakname; every row must have a
            // bakcadre with an employee and a person.
            String nameStrs = entryEntity.stream().map(dynamicObject -> dynamicObject.getDynamicObject("bakcadre").getDynamicObject("employee").getDynamicObject("person").getString("name")).collect(Collectors.joining(";"));
            // Names over 2000 characters are cut to 1997 plus "..."; a 2500-character string, for
            // example, becomes exactly 2000.
            if (nameStrs.length() > 2000) {
                nameStrs = nameStrs.substring(0, 1997) + "...";
            }
            getModel().setValue("rembakname", nameStrs);
        }
        // Savedata with approval off applies the header values to every row, then starts the
        // removal that matches resourceType; on failure that method cancels savedata, so the bill
        // is not saved.
        if ("savedata".equals(key) && !rembakapproval) {
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                dynamicObject.set("appsituation", getModel().getValue("pappsituation"));
                dynamicObject.set("bakexitdate", getModel().getValue("pbakexitdate"));
                dynamicObject.set("exittype", getModel().getValue("pexittype"));
            }
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String sourceType = (String) formShowParameter.getCustomParam("resourceType");
            if (HRStringUtils.isNotEmpty(sourceType) && "1".equals(sourceType)) {
                this.removeBakCadreByBakList(args);
            } else if (HRStringUtils.isNotEmpty(sourceType) && "2".equals(sourceType)) {
                this.removeBakCadreByTodoList(args);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        OperationResult opResult = eventArgs.getOperationResult();
        // After a row delete the add button's visibility is recalculated with the same 1000-row
        // rule used in closedCallBack.
        if (eventArgs.getOperateKey().equals("deleteentry")) {
            int total = getModel().getEntryEntity("entryentity").size();
            if (total == 1000) {
                this.getView().setVisible(Boolean.FALSE, "advconbaritemap1");
            } else {
                this.getView().setVisible(Boolean.TRUE, "advconbaritemap1");
            }
        }
        // The remaining actions run only after a successful operation.
        if (opResult != null && opResult.isSuccess()) {
            if (eventArgs.getOperateKey().equals("customadd")) {
                this.opSelectBak();
            }
            if (eventArgs.getOperateKey().equals("batchsetting")) {
                EntryGrid entryGrid = this.getView().getControl("entryentity");
                int[] selectRows = entryGrid.getSelectRows();
                // The batch-setting dialog opens only when at least one row is selected, because
                // its result is applied to the selected rows.
                if (selectRows.length == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BakRemoveApprovalPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                } else {
                    openBatchSetting();
                }
            }
            // After a save or submit, the bakname no-link rule and the otherflex rule from
            // beforeBindData are applied again, then the form is refreshed.
            if (eventArgs.getOperateKey().equals("save") || eventArgs.getOperateKey().equals("submiteffect") || eventArgs.getOperateKey().equals("submit")) {
                String billstatus = getModel().getValue("billstatus").toString();
                if ("C".equals(billstatus)) {
                    EntryGrid entryGrid = this.getControl("entryentity");
                    entryGrid.addPackageDataListener(this::packageData);
                }
                Boolean isExistsWorkflow = (Boolean) getModel().getValue("isexistsworkflow");
                String bizKey = (String) getView().getFormShowParameter().getCustomParam("businessKey");
                if (bizKey == null && isExistsWorkflow) {
                    getView().setVisible(Boolean.TRUE, "otherflex");
                } else {
                    getView().setVisible(Boolean.FALSE, "otherflex");
                }
                this.getView().invokeOperation("refresh");
            }
            Boolean rembakapproval = (Boolean) this.getModel().getValue("rembakapproval");
            // The bill is saved only after the removal has already succeeded in beforeDoOperation;
            // the parent view is refreshed even if this save returns nothing.
            if (eventArgs.getOperateKey().equals("savedata") && !rembakapproval) {
                Object o = REMOVE_BAKCADREFILE_HELPER.saveOne(getModel().getDataEntity(true));
                boolean saveFailed = HRObjectUtils.isEmpty(o);
                if (saveFailed) {
                    this.getView().showErrorNotification(CusExceptionEnum.SAVE_ERROR.getName());
                }
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    private void removeBakCadreByBakList(BeforeDoOperationEventArgs args) {
        String reason = getModel().getDataEntity().getString("preason");
        DynamicObject exitType = getModel().getDataEntity().getDynamicObject("pexittype");
        String appsituation = getModel().getDataEntity().getString("pappsituation");
        Date exitDate = getModel().getDataEntity().getDate("pbakexitdate");
        Long removebakappid = getModel().getDataEntity().getLong("id");
        // Rows without a bakcadre are skipped, so the operation gets only real files.
        DynamicObjectCollection bakCadreColl = getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        List<DynamicObject> bakCadreList = new ArrayList<>(bakCadreColl.size());
        bakCadreColl.forEach(entity -> {
            if (entity.getDynamicObject("bakcadre") != null) {
                bakCadreList.add(entity.getDynamicObject("bakcadre"));
            }
        });
        DynamicObject[] rvBakCadres = new DynamicObject[bakCadreList.size()];
        bakCadreList.toArray(rvBakCadres);
        OperateOption operateOption = OperateOption.create();
        // The exit type is sent as a Base64-serialized object, and the date as text in yyyy-MM-dd
        // HH:mm:ss form, because operation variables are strings.
        operateOption.setVariableValue("currbizappid", "3CUZVOXOG9E8");
        operateOption.setVariableValue("exittype", SerializationUtils.serializeToBase64(exitType));
        operateOption.setVariableValue("appsituation", appsituation);
        operateOption.setVariableValue("reason", reason);
        operateOption.setVariableValue("removebakappid", String.valueOf(removebakappid));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(exitDate);
        operateOption.setVariableValue("bakexitdate", dateString);
        // Runs deletebakcadre on the selected files with the header values.
        OperationResult operationResult = OperationServiceHelper.executeOperate("deletebakcadre", "soebs_bakcadrefile", rvBakCadres, operateOption);
        // On failure the result is shown on the parent view, this form closes, and savedata is
        // cancelled.
        if (!operationResult.isSuccess()) {
            this.getView().getParentView().showOperationResult(operationResult);
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
            args.setCancel(true);
        }
    }

    private void removeBakCadreByTodoList(BeforeDoOperationEventArgs args) {
        String reason = getModel().getDataEntity().getString("preason");
        // Unlike the file-list path, this path sends only the exit type's id string; pexittype
        // must be filled, because it is dereferenced directly.
        String exitTypeId = getModel().getDataEntity().getDynamicObject("pexittype").getString("id");
        String appsituation = getModel().getDataEntity().getString("pappsituation");
        Date exitDate = getModel().getDataEntity().getDate("pbakexitdate");
        Long removebakappid = getModel().getDataEntity().getLong("id");
        OperateOption option = OperateOption.create();
        option.setVariableValue("reason", reason);
        option.setVariableValue("exitTypeId", exitTypeId);
        option.setVariableValue("appsituation", appsituation);
        option.setVariableValue("currbizappid", "3CUZVOXOG9E8");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(exitDate);
        option.setVariableValue("bakexitdate", dateString);
        option.setVariableValue("removebakappid", String.valueOf(removebakappid));
        // Runs remove on the to-do rows listed in the show parameter, not on the files in the
        // grid.
        OperationResult operationResult = OperationServiceHelper.executeOperate("remove", "soebs_bakcadretodolist", this.getIdArr(), option);
        if (!operationResult.isSuccess()) {
            // Failure messages are labelled per row before the same close-and-cancel steps as the
            // file-list path.
            this.handleOperationResult(operationResult, this.getIdArr());
        }
        if (!operationResult.isSuccess()) {
            this.getView().getParentView()
                    .showOperationResult(operationResult, ResManager.loadKDString("后备退出", "BakCadreTodoRemovePlugin_0", "sihc-soebs-formplugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
            args.setCancel(true);
        }
    }

    public void handleOperationResult(OperationResult operationResult, Object[] idArr) {
        // Reloads the to-do rows so each error can be tied to a row's number and name.
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_bakcadretodolist").loadDynamicObjectArray(idArr);
        Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);
        // With a single id the message is left as is; with several, each message is prefixed, for
        // example "<number name>：<message>", using the row found by the error's primary key.
        if (idArr.length > 1) {
            for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                String message = operateInfo.getMessage();
                // The primary key is converted through its string form to a Long so it matches the
                // map key.
                String appendMsg = numberNameMap.get(Long.parseLong(String.valueOf((Object) operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    operateInfo.setMessage(appendMsg + "：" + message);
                }
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // With approval off, closing does not check for data changes, because the bill is saved by
        // the savedata flow rather than by a normal save.
        event.setSkipNoField(true);
        Boolean rembakapproval = (Boolean) getModel().getValue("rembakapproval");
        if (!rembakapproval) {
            event.setCheckDataChange(false);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (CHANGE_MANAGE_ORG_CALL_BACK.equals(messageBoxClosedEvent.getCallBackId())) {
            // Yes clears all rows to match the new org.
            if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
                this.getModel().deleteEntryData("entryentity");
            } else if ("Cancel".equals(messageBoxClosedEvent.getResultValue())) {
                // Cancel sets the rollback flag before restoring the old value, because that
                // setValue fires propertyChanged again.
                this.getPageCache().put(ROLLBACK_MANAGE_ORG_CACHE, "rollBack");
                this.getModel().setValue("manageorg", this.getPageCache().get(MANAGE_ORG_OLD_VALUE_CACHE));
            }
        }
    }

    private void opSelectBak() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_selectbak");
        // Opens the modal selection dialog filtered by the current manage org; its "customadd"
        // close callback adds the chosen files in closedCallBack.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "customadd"));
        showParameter.setCustomParam("manageorg", this.getModel().getDataEntity(true).getLong("manageorg.id"));
        this.getView().showForm(showParameter);
    }

    private List<Long> checkFillUnitsSize(List<Long> bakfileIds) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Ids already in the grid are removed from the selection first, so duplicates do not count
        // toward the limit.
        List<Long> selectedIds = (List) entryEntity.stream().map(item -> item.getLong("bakcadre.id")).collect(Collectors.toList());
        bakfileIds = bakfileIds.stream().filter(item -> !selectedIds.contains(item)).collect(Collectors.toList());
        int total = bakfileIds.size() + selectedIds.size();
        // For example, 990 existing rows plus 25 new ids give 1015, so the last 15 ids are
        // removed, 10 rows are added, and a tip is shown.
        if (total > 1000) {
            List<Long> needRemoveIds = new ArrayList<>(16);
            int needRemoveTotal = total - 1000;
            for (int i = bakfileIds.size() - needRemoveTotal; i < bakfileIds.size(); i++) {
                needRemoveIds.add(bakfileIds.get(i));
            }
            bakfileIds.removeAll(needRemoveIds);
            this.getView().showTipNotification(ResManager.loadKDString("最多可选择1000条数据。", "BakRemoveApprovalPlugin_2", "sihc-soebs-formplugin", new Object[0]));
        }
        return bakfileIds;
    }

    /**
     * 弹窗设置
     */
    private void openBatchSetting() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soebs_batchsetting");
        // Opens a new batch-setting form modally; its returned map is applied to the selected rows
        // in closedCallBack.
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "batchsetting"));
        this.getView().showForm(formShowParameter);
    }

    private void showRelatedPage(DynamicObject dynamicObject) {
        IFormView view = this.getView();
        // Fixed multi-view config id, used to build the tab config and also passed on as cnfid.
        Long cnfId = 1792954518825106432L;
        String cnfStr = this.cacheJsonStr(cnfId);
        Map<String, Object> infoGroupConfig = SerializationUtils.fromJsonString(cnfStr, Map.class);
        if (infoGroupConfig != null && infoGroupConfig.size() != 0) {
            List<Map<String, Object>> tabEntrys = (List) infoGroupConfig.get("tabentry");
            // A fixed backup-information tab is inserted at index 0, before the config's own tabs.
            LinkedHashMap<String, Object> backInfo = Maps.newLinkedHashMapWithExpectedSize(16);
            backInfo.put("dialogpagenumber", "soebs_bakcadreinfo_dg");
            backInfo.put("groupname", ResManager.loadKDString("后备信息", "CadreFileListPlugin_16", "sihc-soebs-formplugin", new Object[0]));
            backInfo.put("targetkey", "1000_S");
            backInfo.put("seq", "1");
            backInfo.put("pagenumber", "soebs_bakcadreinfo_dv");
            backInfo.put("mappingFormid", "soecs_bakcadreperiod");
            tabEntrys.add(0, backInfo);
            // The authorization step runs on the config after the extra tab has been added.
            MultiViewTempService.getInstance().getInfoGroupAuthList(infoGroupConfig);
            FormShowParameter pageFormShowParameter = new FormShowParameter();
            List<Map<String, Object>> tabEntryList = (List) infoGroupConfig.get("tabentry");
            List<Map<String, Object>> headEntryList = (List) infoGroupConfig.get("headentity");
            pageFormShowParameter.setCustomParam("tabentryparam", SerializationUtils.toJsonString(tabEntryList));
            pageFormShowParameter.setCustomParam("headentryparam", SerializationUtils.toJsonString(headEntryList));
            pageFormShowParameter.setCustomParam("cnfid", cnfId);
            if (!CollectionUtils.isEmpty(tabEntryList)) {
                // The first tab left in the list becomes the opening page.
                pageFormShowParameter.setCustomParam("currpage", tabEntryList.get(0).get("targetkey"));
            }

            pageFormShowParameter.setCustomParam("erfileid", dynamicObject.getLong("id"));
            pageFormShowParameter.setCustomParam("erfiletype", infoGroupConfig.get("erfiletype"));
            pageFormShowParameter.setCustomParam("filetype", infoGroupConfig.get("filetype"));
            pageFormShowParameter.setCustomParam("preview", null);
            pageFormShowParameter.setCustomParam("type", "tabentry");
            pageFormShowParameter.setCustomParam("isOnlyView", "true");
            pageFormShowParameter.setCustomParam("isRemoveBakAPPr", "true");
            pageFormShowParameter.setCustomParam("fileId", dynamicObject.getLong("id"));
            pageFormShowParameter.setCustomParam("billFormId", "soebs_bakcadrefile");
            this.setCommonCustomParam(pageFormShowParameter, view, dynamicObject);
            pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            pageFormShowParameter.setFormId("soebs_dynfilepage");
            String typeName = (String) infoGroupConfig.get("filetype");
            String name = dynamicObject.getString("person.name");
            String caption = MessageFormat.format(ResManager.loadKDString("{0}-{1}", "CadreFileListPlugin_10", "sihc-soebs-formplugin", new Object[0]), typeName, name);
            pageFormShowParameter.setCaption(caption);
            // The page id combines this page's id and the file id, so each file gets its own page
            // id under this form.
            pageFormShowParameter.setPageId(this.getView().getPageId() + dynamicObject.getString("id"));
            this.getView().showForm(pageFormShowParameter);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("程序异常，请联系管理员。", "CadreFileListPlugin_4", "sihc-soebs-formplugin", new Object[0]));
        }
    }

    private String cacheJsonStr(Long cnfId) {
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_multiviewconfig");
        // Builds the info-group map from the stored config record, including groupentity,
        // headentity and modifytime, then lets the card extension adjust the sidebar data before
        // serializing it.
        DynamicObject cnfDy = configHelper.loadDynamicObject(new QFilter("id", "=", cnfId));
        Map<String, Object> infoGroupConfig = new HashMap<>(16);
        infoGroupConfig.put("number", cnfDy.getString("number"));
        infoGroupConfig.put("name", cnfDy.getString("name"));
        infoGroupConfig.put("filetype", cnfDy.getString("erfiletype.name"));
        DynamicObjectCollection groupEntity = cnfDy.getDynamicObjectCollection("groupentity");
        // Group entries are parsed only when the config has at least one.
        if (!groupEntity.isEmpty()) {
            PageRegConfigService.getInstance().parsePageRegConfigMainMap(infoGroupConfig, groupEntity, "pc");
        }

        this.parsePageRegConfigHeadMap(infoGroupConfig, cnfDy);
        infoGroupConfig.put("modifytime", cnfDy.getString("modifytime"));
        if (infoGroupConfig != null && infoGroupConfig.size() != 0) {
            SideBarDataDTO sideBarDataDTO = new SideBarDataDTO(infoGroupConfig, this.getView().getFormShowParameter());
            (new CardExtCommon()).reSetSideBarData(sideBarDataDTO);
            String cacheStr = SerializationUtils.toJsonString(sideBarDataDTO.getInfoGroupConfig());
            return cacheStr;
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("获取多视图配置信息失败。", "CadreFileListPlugin_5", "sihc-soebs-formplugin", new Object[0]));
            LOG.info("BakRemoveApprovalPlugin cacheJsonStr cacheJsonStrEmpty cnfId:{}", cnfId);
            return null;
        }
    }

    private void parsePageRegConfigHeadMap(Map<String, Object> dbInfo, DynamicObject cnfDy) {
        List<Map<String, Object>> list = new ArrayList<>();
        DynamicObjectCollection headEntity = cnfDy.getDynamicObjectCollection("headentity");
        // Adds one map per head row; a row without fieldname still adds an empty map, so the list
        // keeps the same length as the head rows.
        for (DynamicObject head : headEntity) {
            Map<String, Object> headMap = new HashMap<>(16);
            DynamicObject dynamicObject = head.getDynamicObject("fieldname");
            if (dynamicObject != null) {
                headMap.put("number", dynamicObject.getString("number"));
                headMap.put("name", dynamicObject.getString("name"));
                headMap.put("configurable", dynamicObject.getBoolean("configurable"));
                headMap.put("source", dynamicObject.getString("source.number"));
                headMap.put("istagshow", dynamicObject.getBoolean("istagshow"));
                headMap.put("isedit", head.getBoolean("headisedit"));
                headMap.put("isaudit", head.getBoolean("headisaudit"));
            }
            list.add(headMap);
        }
        dbInfo.put("headentity", list);
    }

    public void setCommonCustomParam(FormShowParameter formShowParameter, IFormView view, DynamicObject dynamicObject) {
        // Most values are copied from this view's own show parameters, while person, employee and
        // depemp come from the clicked file.
        formShowParameter.setCustomParam("businessstatus", view.getFormShowParameter().getCustomParam("businessstatus"));
        formShowParameter.setCustomParam("name", view.getFormShowParameter().getCustomParam("name"));
        formShowParameter.setCustomParam("filetypenumber", view.getFormShowParameter().getCustomParam("filetypenumber"));
        formShowParameter.setCustomParam("adminorgid", view.getFormShowParameter().getCustomParam("adminorgid"));
        formShowParameter.setCustomParam("empentrel", view.getFormShowParameter().getCustomParam("empentrel"));
        formShowParameter.setCustomParam("person", dynamicObject.getLong("person.id"));
        formShowParameter.setCustomParam("employee", dynamicObject.getLong("employee.id"));
        formShowParameter.setCustomParam("depemp", dynamicObject.getLong("depemp.id"));
        formShowParameter.setCustomParam("cmpemp", view.getFormShowParameter().getCustomParam("cmpemp"));
        formShowParameter.setCustomParam("empposrel", view.getFormShowParameter().getCustomParam("empposrel"));
    }

    public DynamicObject[] getEntryDOArrFromDB() {
        Object[] idArr = this.getIdArr();
        // With no ids the database is not queried.
        if (idArr.length == 0) {
            return new DynamicObject[0];
        }

        // Reads only the fields that initSceneInfo uses, and only rows with operatestatus "1".
        return Arrays.stream(HRBaseServiceHelper.create("soebs_bakcadretodolist").query("id,pid,person,appointinfo,quittype", new QFilter[]{new QFilter("id", "in", Arrays.asList(idArr)), new QFilter("operatestatus", "=", "1")})).toArray(DynamicObject[]::new);
    }

    private Object[] getIdArr() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The ids parameter is expected as a fastjson JSONArray; missing or empty ids give an
        // empty array.
        JSONArray idArr = (JSONArray) showParameter.getCustomParam("ids");
        if (CollectionUtils.isEmpty(idArr)) {
            return new Object[0];
        }

        return idArr.toArray();
    }

    private void setManageOrg() {
        Object manageorg = this.getModel().getValue("manageorg");
        // A manage org that is already set is kept.
        if (!HRObjectUtils.isEmpty(manageorg)) {
            return;
        }

        AuthorizedOrgTeamResult result = ManageOrgExternalService.getOrg("soebs_researchplan");
        // No default is chosen when permission data is missing or the user has permission for all
        // orgs.
        if (result == null || result.isHasAllOrgPerm()) {
            return;
        }
        Map<Long, List<Long>> permOrgTeamMap = result.getHasPermOrgTeamMap();
        // Only orgs listed under the fixed key 1040 are used, and manageorg is filled only when
        // exactly one matching org object comes back.
        List<Long> orgIds = permOrgTeamMap.get(1040L);
        BakEmployeeApplicationService bps = (BakEmployeeApplicationService) ServiceFactory.getService(BakEmployeeApplicationService.class);
        DynamicObject[] dynamicObjects = bps.getManageorgObjects(orgIds);
        if (dynamicObjects != null && dynamicObjects.length == 1) {
            this.getModel().setValue("manageorg", dynamicObjects[0]);
        }
    }
}
