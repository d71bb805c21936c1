/*
 * Runs the research plan edit form. Its data is a two-level entry: organization rows
 * (replanentry), each holding researcher rows (replanentity). List pickers fill both levels, and
 * their results come back through closedCallBack under the action ids addorg, addrser and delorg.
 * Deleting organizations that already hold researchers goes through a confirm dialog answered in
 * confirmCallBack, and the pending ids sit in the page cache between those two calls. In import
 * mode the visible entry switches to replanempentry, and on save dataHandle rebuilds replanentry
 * from the imported rows before stamping the operator and time.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.application.external.ManageOrgExternalService;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakResearchDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soebs.common.util.ExcludeGeneratedReport;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Form plugin that also acts as the row-click and before-F7 listener, so the field controls it
 * registers itself on report back to beforeF7Select here.
 */
public class BakResearchPlanPlugin extends AbstractFormPlugin implements RowClickEventListener, BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(BakResearchPlanPlugin.class);

    /**
     * 调研人员领域服务
     */
    private static final ResearcherDomainService RESEARCHER_DOMAINSERVICE = (ResearcherDomainService) ServiceFactory.getService(ResearcherDomainService.class);
    /**
     * 调研方案-HRBaseServiceHelper
     */
    private static final HRBaseServiceHelper researchplan = new HRBaseServiceHelper("soebs_researchplan");

    /**
     * Domain service that sorts the organization entry, initialises and reacts to the beloworg
     * field, and handles the confirm answer for clearing admin orgs.
     */
    private static final BakResearchDomainService BAK_RESEARCH_DOMAIN_SERVICE = (BakResearchDomainService) ServiceFactory.getService(BakResearchDomainService.class);

    /**
     * 注册事件
     */
    @Override
    public void registerListener(EventObject eventObject) {
        // Both the manageorg and groupmember fields route their F7 opening through beforeF7Select,
        // but only manageorg gets extra parameters there.
        super.registerListener(eventObject);
        BasedataEdit manageorg = this.getView().getControl("manageorg");
        manageorg.addBeforeF7SelectListener(this);
        BasedataEdit groupleader = this.getView().getControl("groupmember");
        groupleader.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Sorting runs before any visibility or selection work, so the row indexes used later,
        // such as row 0 in afterBindData, refer to the sorted order.
        BAK_RESEARCH_DOMAIN_SERVICE.sortReplanEntry(this.getView());
        // 若为单据编辑导入，则只显示导入方式的分录
        Boolean isimport = (Boolean) getModel().getValue("isimport");
        // The two flex panels are toggled as opposites, so exactly one of the manual researcher
        // entry and the imported researcher entry is shown for the current isimport value.
        this.getView().setVisible(!isimport, "flex_rserentity");
        this.getView().setVisible(isimport, "flex_imprserentity");
        // 日期预校验
        dateHandle();
        // 是否进行了测评
        this.showResearchformat();

        // 管理员隶属行政组织初始化
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Defaults apply only to a new plan; an edited plan keeps its stored manage org and
        // below-org values.
        if (OperationStatus.ADDNEW.equals(status)) {
            setManageOrg();
            BAK_RESEARCH_DOMAIN_SERVICE.initBelowOrg(this.getView());
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        // Only the manageorg picker is adjusted: its list is limited to structure project 1040
        // across all areas, and the same id is put in the page cache under
        // fastFilterStructProjectId. setManageOrg reads the permission map with this same key.
        if ("manageorg".equals(propertyName)) {
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            parameter.setCustomParam("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            parameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));
            this.getView().getPageCache().put("fastFilterStructProjectId", "1040");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        // Each branch handles one field, and the branches are independent. isimport clears the
        // entries, the two date fields re-bound each other, and baksurvey shows or hides the
        // research format fields.
        if ("beloworg".equals(propName)) {
            BAK_RESEARCH_DOMAIN_SERVICE.changedBelowOrg(this.getView(), args);
        }
        if ("isimport".equals(propName)) {
            this.deleteData();
        }
        if ("restartdate".equals(propName)) {
            // Only the first change-set item is read, so for these header fields the new value of
            // that row drives the bound on the opposite date picker.
            Object newValue = args.getChangeSet()[0].getNewValue();
            startDateHandle(newValue);
        }
        if ("reenddate".equals(propName)) {
            Object newValue = args.getChangeSet()[0].getNewValue();
            endDateHandle(newValue);
        }
        if ("baksurvey".equals(propName)) {
            showResearchformat();
        }
    }


    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        EntryGrid entryGrid = this.getControl("replanentry");
        // Selecting the first organization row gives openHrpiEmployeeF7 a selected org to scope
        // its list to, without the user clicking a row first.
        entryGrid.selectRows(0);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 删除选中的行政组织（存在调研人员时提示）
        if ("deleteorg".equals(operateKey)) {
            DynamicObjectCollection orgs = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
            EntryGrid entryGrid = this.getControl("replanentry");
            int[] selectRows = entryGrid.getSelectRows();
            // Only the first selected row is checked. If it holds researcher rows, the operation
            // is cancelled and a confirm is shown instead; the actual deletion then happens in
            // confirmCallBack under the id deleteorg.
            if (!HRObjectUtils.isEmpty(selectRows) && ArrayUtils.isNotEmpty(selectRows)) {
                DynamicObjectCollection rser = orgs.get(selectRows[0]).getDynamicObjectCollection("replanentity");
                if (rser != null && rser.size() > 0) {
                    ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("deleteorg", this);
                    // The message names the org from the adminorg field of that row so the user
                    // can see which unit would lose its researchers.
                    this.getView().showConfirm(String.format(ResManager.loadKDString("“%s”下存在调研人员，删除后无法恢复，请谨慎操作。", "BakResearchPlanPlugin_2", "sihc-soebs-formplugin", new Object[0]), ((DynamicObject) orgs.get(selectRows[0])).getDynamicObject("adminorg").getString("name")), MessageBoxOptions.OKCancel, confirmCallBackListener);
                    args.setCancel(true);
                }
            }
        }
        // 保存调研方案时，将操作时间、操作人被记录
        if ("save".equals(operateKey)) {
            // Runs before the save proceeds, so the rebuilt import entries and the operator stamp
            // are part of the data that gets saved.
            this.dataHandle();
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        if ("addorg".equals(operateKey)) {
            // Opening the picker after the operation lets the operation's own checks run first;
            // the picked rows arrive later in closedCallBack under addorg.
            this.openAdmainOrgF7();
        }
        if ("delorg".equals(operateKey)) {
            // An empty list means no rows are preselected; the cancel branch of confirmCallBack
            // passes the pending ids back in to restore the user's choice.
            this.openAdmainOrgF74Del(Collections.emptyList());
        }
        if ("addrser".equals(operateKey)) {
            DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("replanentry");
            // Researchers hang under an organization row, so the employee picker is offered only
            // once at least one org row exists.
            if (orgEntity != null && orgEntity.size() > 0) {
                this.openHrpiEmployeeF7();
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写调研单位。", "BakResearchPlanPlugin_3", "sihc-soebs-formplugin", new Object[0]));
            }
        }

        if ("save".equals(operateKey)) {
            if (result.isSuccess()) {
                // 保存成功后跳转至调研方案定义页面
                FormShowParameter formShowParameter = new FormShowParameter();
                // The target page id combines the form id, the plan's primary key and the session
                // id, so the same plan saved twice in one session maps to the same page id.
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setFormId("soebs_researchplandef");
                formShowParameter.setPageId("soebs_researchplandef" + this.getModel().getDataEntity().getPkValue() + RequestContext.get().getGlobalSessionId());
                formShowParameter.setCaption(ResManager.loadKDString("调研方案-", "BakResearchPlanPlugin_4", "sihc-soebs-formplugin", new Object[0]) + this.getModel().getValue("name"));
                formShowParameter.setCustomParam("id", this.getModel().getDataEntity().getPkValue());
                // Carries the save result into the definition page, then the edit view closes
                // itself so only the definition tab remains.
                formShowParameter.setCustomParam("savePlanStatus",result.isSuccess());
                this.getView().showForm(formShowParameter);
                this.getView().close();
            }
        }
        if ("openedit".equals(operateKey)){
            //重新获取调研方案数据的状态
            Long planId = (Long) this.getModel().getDataEntity().getLong("id");
            DynamicObject planDyn = researchplan.queryOne("filestatus", planId);
            //状态不为0时提示数据已变化
            if (planDyn == null || !HRStringUtils.equals("0", planDyn.getString("filestatus"))){
                this.getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "AddBakCadrePeriodPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
            String permissionItemId = formOperate.getPermissionItemId();
            // A null data rule puts no restriction on which plans can be edited. Otherwise the
            // plan must be among the ids the rule returns; if it is not, the method returns with
            // no message and no edit page opens.
            QFilter planQfilter = AuthorityExternalService.getDataRule("soebs_researchplan", permissionItemId, null);
            LOGGER.info("BakResearchPlanPlugin afterDoOperation openedit planQfilter {}",planQfilter);
            if (planQfilter!=null){
                DynamicObject[] objects = researchplan.query("id", new QFilter[]{planQfilter});
                List<Long> planIds = Arrays.stream(objects).map(object -> object.getLong("id")).collect(Collectors.toList());
                LOGGER.info("BakResearchPlanPlugin afterDoOperation openedit planIds {}",planIds);
                if (!planIds.contains(planId)){
                    return;
                }
            }
            // Opens the same plan in edit status in a new main tab, then closes the parent view
            // and sends the form action to it so the close reaches the client.
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.setFormId("soebs_researchplan");
            baseShowParameter.setPkId(this.getModel().getDataEntity().getPkValue());
            baseShowParameter.setStatus(OperationStatus.EDIT);
            baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(baseShowParameter);
            this.getView().getParentView().close();
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("addorg".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            // An empty return means the picker was cancelled; the row selection below still runs
            // in that case.
            if (!HRObjectUtils.isEmpty(returnData)) {
                int orgEntrySize = this.getModel().getEntryEntity("replanentry").size();
                ListSelectedRowCollection rowCollection = (ListSelectedRowCollection) returnData;
                // The check covers the whole batch: with 995 org rows and 6 picked, 995 + 6 = 1001
                // is over 1000, so none of the 6 are added.
                if (orgEntrySize + rowCollection.size() > 1000) {
                    this.getView().showTipNotification(ResManager.loadKDString("最多支持1000个行政组织。", "BakResearchPlanPlugin_7", "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
                // Each picked row fills the adminorg field of one new entry row, and the rows are
                // created in one batch call.
                TableValueSetter orgTVS = new TableValueSetter();
                (( ListSelectedRowCollection) returnData).forEach((entry) -> {
                    orgTVS.addField("adminorg", new Object[]{entry});
                });
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.batchCreateNewEntryRow("replanentry", orgTVS);
            }
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
            EntryGrid entryGrid = this.getControl("replanentry");
            // Selects the last org row, usually one just added, so that a following addrser puts
            // researchers under it.
            entryGrid.selectRows(dynamicObjectCollection.size() - 1);
        }

        if ("addrser".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (!HRObjectUtils.isEmpty(returnData)) {
                // The count comes from getAllData, which spans the researchers of every org row,
                // so the limit of 1000 applies to the whole plan and not to each organization.
                int rserEntrySize = this.getAllData().size();
                ListSelectedRowCollection rowCollection = (ListSelectedRowCollection) returnData;
                if (rserEntrySize + rowCollection.size() > 1000) {
                    this.getView().showTipNotification(ResManager.loadKDString("最多支持1000个调研人员。", "BakResearchPlanPlugin_8", "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
                List<Object> employees = rowCollection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
                // Looks up each employee's main position relation in one query, so every new
                // researcher row can be given its empposorgrel.
                DynamicObject[] empposRels = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(employees);
                // The map goes from employee id to relation id. If an employee has more than one
                // main relation, the merge keeps the first one returned.
                Map<Long, Long> mainPosMap = (Map) Arrays.stream(empposRels).collect(Collectors.toMap((dynamicObject) -> {
                    return dynamicObject.getLong("employee.id");
                }, (dynamicObject) -> {
                    return dynamicObject.getLong("id");
                }, (k1, k2) -> {
                    return k1;
                }));

                // Every picked employee becomes one child row with persource "0", the same value
                // dataHandle uses for imported rows. An employee with no main relation gets a null
                // empposorgrel.
                TableValueSetter researcherTVS = new TableValueSetter();
                ((ListSelectedRowCollection) returnData).forEach((entry) -> {
                    researcherTVS.addField("employee", new Object[]{entry});
                    researcherTVS.addField("empposorgrel", new Object[]{mainPosMap.get(entry.getPrimaryKeyValue())});
                    researcherTVS.addField("persource",new Object[]{"0"});
                });
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                // Child rows go into replanentity, which belongs to the org row currently
                // selected, the same row openHrpiEmployeeF7 used to scope the employee list.
                model.batchCreateNewEntryRow("replanentity", researcherTVS);
            }
        }

        if ("delorg".equals(closedCallBackEvent.getActionId())) {
            ListSelectedRowCollection returnDataList = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // A cancelled or empty pick ends here with nothing deleted.
            if (CollectionUtils.isEmpty(returnDataList)) {
                return;
            }
            List<Long> pendDelOrgIds = returnDataList.stream().map(returnDate -> (Long) returnDate.getPrimaryKeyValue()).collect(Collectors.toList());
            // The picked ids are cached as JSON because the confirm answer arrives in a separate
            // callback, and confirmCallBack needs them to delete rows or to reopen the picker.
            this.getView().getPageCache().put("cache_batchdelorg", JSON.toJSONString(pendDelOrgIds));
            DynamicObjectCollection orgs = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
            // The map is keyed by adminorg id and relies on each org appearing only once in the
            // entry. openAdmainOrgF7 excludes orgs already present, and toMap throws on a repeated
            // key.
            Map<Long, DynamicObject> orgMaps = (Map) orgs.stream().collect(Collectors.toMap((item) -> {
                return item.getLong("adminorg.id");
            }, (item) -> {
                return item;
            }));
            // Collects the names of the picked orgs that still hold researcher rows, for the
            // warning text. Picked orgs come from openAdmainOrgF74Del, whose list contains only
            // orgs already in the entry, so each lookup finds a row.
            List<String> hasPerOrg = new ArrayList(pendDelOrgIds.size());
            for (Long delOrgId : pendDelOrgIds) {
                DynamicObjectCollection rser = orgMaps.get(delOrgId).getDynamicObjectCollection("replanentity");
                if (rser != null && rser.size() > 0) {
                    hasPerOrg.add(orgMaps.get(delOrgId).getString("adminorg.name"));
                }
            }

            // If any picked org has researchers, one confirm lists all of their names joined by
            // "、" and no row is deleted yet. Otherwise the picked rows are deleted at once.
            if (hasPerOrg.size() > 0) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("delorg", this);
                this.getView().showConfirm(String.format(ResManager.loadKDString("“%s”下存在调研人员，删除后无法恢复，请谨慎操作。", "BakResearchPlanPlugin_2", "sihc-soebs-formplugin", new Object[0]), String.join("、", hasPerOrg)), MessageBoxOptions.OKCancel, confirmCallBackListener);
            } else {
                List<Integer> selectedRow = new ArrayList(orgs.size());
                // Ids are compared as strings because the row's adminorg.id is read with
                // getString, so a Long id of 12 matches the string "12".
                List<String> pendDelOrgIdStrs = pendDelOrgIds.stream().map(String::valueOf).collect(Collectors.toList());
                int i = 0;
                for (int len = orgs.size(); i < len; ++i) {
                    if (pendDelOrgIdStrs.contains(orgs.get(i).getString("adminorg.id"))) {
                        selectedRow.add(i);
                    }
                }
                // All matching indexes are removed in one call, which avoids the index shifts that
                // deleting rows one by one would cause.
                this.getModel().deleteEntryRows("replanentry", selectedRow.stream().mapToInt(Integer::intValue).toArray());
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if ("deleteorg".equals(messageBoxClosedEvent.getCallBackId())) {
            if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
                EntryGrid entryGrid = this.getControl("replanentry");
                int[] selectRows = entryGrid.getSelectRows();
                // Deletes the first selected row, the same one whose researchers beforeDoOperation
                // found. Any other answer leaves the entry unchanged.
                this.getModel().deleteEntryRow("replanentry", selectRows[0]);
            }
        } else if ("CHANGE_BELOW_ORG_CALL_BACK".equals(messageBoxClosedEvent.getCallBackId())) {
            BAK_RESEARCH_DOMAIN_SERVICE.callBackClearAdminOrg(this.getView(), messageBoxClosedEvent);
        } else if ("delorg".equals(messageBoxClosedEvent.getCallBackId())) {
            // After parsing, the cached JSON numbers may come back as Integer or Long, so they are
            // turned into strings to compare with the row's adminorg.id string.
            List<Object> pendDelOrgIds = JSON.parseObject(this.getView().getPageCache().get("cache_batchdelorg"), List.class);
            List<String> pendDelOrgIdStrs = pendDelOrgIds.stream().map(String::valueOf).collect(Collectors.toList());
            if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
                DynamicObjectCollection orgs = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
                List<Integer> selectedRow = new ArrayList(orgs.size());

                int i = 0;
                for (int len = orgs.size(); i < len; ++i) {
                    if (pendDelOrgIdStrs.contains(orgs.get(i).getString("adminorg.id"))) {
                        selectedRow.add(i);
                    }
                }
                // On Yes every picked org row is removed in one call, including rows with no
                // researchers.
                this.getModel().deleteEntryRows("replanentry", selectedRow.stream().mapToInt(Integer::intValue).toArray());
            } else {
                // On any answer other than Yes, the delete picker reopens with the same orgs
                // preselected, so the user can adjust the choice instead of starting again.
                this.openAdmainOrgF74Del(pendDelOrgIds);
            }
        }
    }

    @ExcludeGeneratedReport
    private void deleteData() {
        Boolean isimport = (Boolean) getModel().getValue("isimport");
        // Called when isimport changes. It shows only the entry matching the new mode, then
        // empties both the org entry and the import entry, so rows from the old mode do not carry
        // over.
        this.getView().setVisible(!isimport, "flex_rserentity");
        this.getView().setVisible(isimport, "flex_imprserentity");
        // 清空调研单位及导入人员分录
        this.getModel().deleteEntryData("replanentry");
        this.getModel().deleteEntryData("replanempentry");

        // Only manual mode gets default org rows from the domain service; import mode starts
        // empty, and dataHandle fills replanentry on save.
        if(!isimport) {
            BAK_RESEARCH_DOMAIN_SERVICE.initAdminOrg(this.getView());
        }
    }

    private void setManageOrg() {
        Object manageorg = this.getModel().getValue("manageorg");
        // An existing manageorg is never overwritten, so this only fills an empty field.
        if (!HRObjectUtils.isEmpty(manageorg)) {
            return;
        }
        AuthorizedOrgTeamResult result = ManageOrgExternalService.getOrg("soebs_researchplan");
        // A null result, or a user with permission on all orgs, leaves the field empty. Otherwise
        // the orgs permitted under key 1040 are looked up as manage-org records.
        if (result != null && !result.isHasAllOrgPerm()) {
            Map<Long, List<Long>> permOrgTeamMap = result.getHasPermOrgTeamMap();
            List<Long> orgIds = (List) permOrgTeamMap.get(1040L);
            BakEmployeeApplicationService employeeApplicationService = (BakEmployeeApplicationService) ServiceFactory.getService(BakEmployeeApplicationService.class);
            DynamicObject[] dynamicObjects = employeeApplicationService.getManageorgObjects(orgIds);
            // A value is filled in only when exactly one record comes back; with two or more the
            // user must choose, so the field stays empty.
            if (dynamicObjects != null && dynamicObjects.length == 1) {
                this.getModel().setValue("manageorg", dynamicObjects[0]);
            }
        }
    }

    private void showResearchformat() {
        Boolean baksurvey = (Boolean) getModel().getValue("baksurvey");
        if (baksurvey) {
            // Both branches set the same visibility from the flag. Turning it off also clears the
            // three format values, so hidden fields carry no stale data into the save.
            this.getView().setVisible(baksurvey, "flexpanelap2", "researchformat");
        } else {
            this.getView().setVisible(baksurvey, "flexpanelap2", "researchformat");
            this.getModel().setValue("researchmeet", null);
            this.getModel().setValue("researchtalk", null);
            this.getModel().setValue("personfilereview", null);
        }
    }


    @ExcludeGeneratedReport
    private void dataHandle() {
        Boolean isimport = (Boolean) getModel().getValue("isimport");
        // In manual mode nothing is rebuilt, and only the operator stamp below applies.
        if (isimport) {
            // The org entry is cleared and rebuilt from the imported rows every time the plan is
            // saved in import mode, so rows added by hand to replanentry are lost.
            getModel().deleteEntryData("replanentry");
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanempentry");
            // Groups the imported rows by the company of each row's impemppg, then maps each
            // impemployee to its impemppg. The same employee twice under one company makes toMap
            // throw.
            Map<DynamicObject, Map<DynamicObject, DynamicObject>> scopePersonMap = dynamicObjectCollection.stream()
                    .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getDynamicObject("impemppg").getDynamicObject("company"),
                            Collectors.toMap(dynamicObject -> dynamicObject.getDynamicObject("impemployee"), dynamicObject -> dynamicObject.getDynamicObject("impemppg"))));
            // The order of the groups comes from map iteration, so the rebuilt org rows need not
            // follow the import order. parentRowIndex tracks the row just created for each
            // company.
            int parentRowIndex = 0;
            for (Map.Entry<DynamicObject, Map<DynamicObject, DynamicObject>> parentEntry : scopePersonMap.entrySet()) {
                this.getModel().createNewEntryRow("replanentry");
                DynamicObject key = parentEntry.getKey();
                Map<DynamicObject, DynamicObject> value = parentEntry.getValue();
                int rowIndex = 0;
                this.getModel().setValue("adminorg", key, parentRowIndex);
                // 选中行政组织分录第parentRowIndex
                EntryGrid entryGrid = this.getControl("replanentry");
                // The new org row is selected so that the createNewEntryRow calls on replanentity
                // below add child rows under this company and not under the row selected before.
                entryGrid.selectRows(parentRowIndex);
                for (Map.Entry<DynamicObject, DynamicObject> entry : value.entrySet()) {
                    this.getModel().createNewEntryRow("replanentity");
                    // rowIndex restarts at 0 for each company because child row indexes are
                    // counted within their parent row, given here as parentRowIndex.
                    this.getModel().setValue("employee", entry.getKey(), rowIndex, parentRowIndex);
                    this.getModel().setValue("empposorgrel", entry.getValue(), rowIndex, parentRowIndex);
                    this.getModel().setValue("persource", "0", rowIndex, parentRowIndex);
                    rowIndex++;
                }
                parentRowIndex++;
            }
        }
        // Stamped on every save, in both modes, with the current time and the current user's id.
        this.getModel().setValue("operatetime", new Date());
        this.getModel().setValue("operator", RequestContext.get().getCurrUserId());
    }

    /**
     * 打开行政组织F7列表
     */
    private void openAdmainOrgF7() {
        // A multi-select admin org list; its picked rows return to closedCallBack under addorg.
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("haos_adminorghr", true);
        showListForm.setFormId("bos_listf7");
        showListForm.setShowApproved(false);
        showListForm.setShowUsed(true);
        String title = ResManager.loadKDString("调研单位", "BakResearchPlanPlugin_0", "sihc-soebs-formplugin", new Object[0]);
        showListForm.setCaption(title);
        CloseCallBack closeCallBack = new CloseCallBack(this, "addorg");
        showListForm.setCloseCallBack(closeCallBack);
        DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("replanentry");
        // Ids of orgs already in the entry, used below to exclude them so the same org cannot be
        // added twice.
        List<Long> orgEntityIds = new ArrayList(orgEntity.size());
        orgEntity.forEach((entity) -> {
            orgEntityIds.add(entity.getLong("adminorg.id"));
        });
        Object[] params = new Object[]{RequestContext.get().getCurrUserId(), this.getView().getFormShowParameter().getAppId(), this.getView().getFormShowParameter().getFormId(), "47150e89000000ac", "adminorg", new HashMap()};
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
        LOGGER.info("BakResearchPlanPlugin.openAdmainOrgF7  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
        // Only current-version, status C and enabled orgs are listed.
        QFilter qFilterForStatus = new QFilter("iscurrentversion", "=", "1").and(new QFilter("status", "=", "C")).and(new QFilter("enable", "=", "1"));
        // Without all-org permission the ids are limited to the permitted list, even when it is
        // empty; with all-org permission and an empty list only the version/status/enable
        // conditions apply.
        if (!authorizedAdminOrgs.isHasAllOrgPerm() || !userAdminOrgIdList.isEmpty()) {
            qFilterForStatus.and("id", "in", userAdminOrgIdList);
        }
        QFilter qFilter;
        // With no existing rows, only the status and permission filter applies.
        if (orgEntityIds.size() > 0) {
            qFilter = new QFilter("id", "not in", orgEntityIds);
            showListForm.getListFilterParameter().setFilter(qFilterForStatus.and(qFilter));
        } else {
            showListForm.getListFilterParameter().setFilter(qFilterForStatus);
        }
        this.getView().showForm(showListForm);
    }

    /**
     * 打开雇员小集合F7列表
     */
    private void openHrpiEmployeeF7() {
        // A multi-select employee list whose name and number columns come from the person fields;
        // picked rows return under addrser.
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("hrpi_empf7redlistvague", true);
        showListForm.setFormId("hrcs_querylistf7");
        showListForm.setShowApproved(false);
        showListForm.setShowUsed(true);
        showListForm.setCustomParam("nameKey", "person.name");
        showListForm.setCustomParam("numberKey", "person.number");
        CloseCallBack closeCallBack = new CloseCallBack(this, "addrser");
        showListForm.setCloseCallBack(closeCallBack);
        // getAllData builds a new list, so adding the in-way employees to it changes no stored
        // data. Both groups are then excluded from the list.
        List<Long> researcherEmployeeIds = this.getAllData();
        Set<Long> allInWayEmployees = RESEARCHER_DOMAINSERVICE.getAllInWayEmployees();
        researcherEmployeeIds.addAll(allInWayEmployees);
        EntryGrid entryGrid = this.getControl("replanentry");
        int[] selectRows = entryGrid.getSelectRows();
        // Researchers are scoped to the first selected org row; with no selected row only a tip is
        // shown.
        if (selectRows != null && selectRows.length > 0) {
            DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("replanentry");
            DynamicObject orgDyn = orgEntity.get(selectRows[0]).getDynamicObject("adminorg");
            // Builds the employee filter for the selected org, including its subordinate orgs as
            // the method name states. A null filter stops the picker and shows a tip instead.
            QFilter matchDataRule = ((BakEmployeeApplicationService) ServiceFactory.getService(BakEmployeeApplicationService.class)).matchDataRuleForIncludesub((Long) orgDyn.getPkValue());

            if (matchDataRule == null) {
                this.getView().showTipNotification(ResManager.loadKDString("当前调研单位下无人员，请先添加人员。", "BakResearchPlanPlugin_5", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            QFilter qFilter;
            // The "not in" filter is added only when there are ids to exclude; otherwise the org
            // filter alone is used.
            if (researcherEmployeeIds.size() > 0) {
                qFilter = new QFilter("id", "not in", researcherEmployeeIds);
                showListForm.getListFilterParameter().setFilter(qFilter.and(matchDataRule));
            } else {
                showListForm.getListFilterParameter().setFilter(matchDataRule);
            }
            this.getView().showForm(showListForm);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择调研单位。", "BakResearchPlanPlugin_6", "sihc-soebs-formplugin", new Object[0]));
        }
    }


    /**
     * 获取已加入的调研员工（调研人员中员工业务id集合）
     */
    private List<Long> getAllData() {
        // Flattens the researcher rows of every org row into one list of employee ids. Duplicates
        // are kept, so the size equals the total researcher row count used for the 1000 limit.
        DynamicObjectCollection orgEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
        return orgEntry.stream().flatMap(dynamicObject -> {
            return  dynamicObject.getDynamicObjectCollection("replanentity").stream();
        }).map(dynamicObject -> {
            return dynamicObject.getLong("employee.id");
        }).collect(Collectors.toList());
    }

    /**
     * 日期预加载处理
     */
    @ExcludeGeneratedReport
    private void dateHandle() {
        //首先取出当前时间范围
        Date startDate = (Date) this.getModel().getDataEntity(true).getDate("restartdate");
        // Either date may be empty; each bound is set only when its opposite date has a value.
        Date endDate = (Date) getModel().getDataEntity(true).getDate("reenddate");

        if (Objects.nonNull(startDate)) {
            DateEdit endDateEdit = (DateEdit) this.getControl("reenddate");
            // The end picker cannot go before the start date, and the start picker cannot go after
            // the end date.
            endDateEdit.setMinDate(startDate);
        }

        if (Objects.nonNull(endDate)) {
            DateEdit startDateEdit = (DateEdit) this.getControl("restartdate");
            startDateEdit.setMaxDate(endDate);
        }
    }

    /**
     * 结束日期事件切换处理
     */
    @ExcludeGeneratedReport
    private void endDateHandle(Object endDate) {
        DateEdit startDateEdit = (DateEdit) this.getControl("restartdate");
        // When the end date is cleared, the start picker's max is reset to a fixed far-future date
        // parsed here, so the old end date no longer limits it.
        if (Objects.nonNull(endDate)) {
            startDateEdit.setMaxDate((Date) endDate);
        } else {
            Date date = DateUtils.parseDate("2999-12-31", "yyyy-MM-dd");
            startDateEdit.setMaxDate(date);
        }
    }


    /**
     * 开始日期事件切换处理
     */
    @ExcludeGeneratedReport
    private void startDateHandle(Object startDate) {
        DateEdit endDateEdit = (DateEdit) this.getControl("reenddate");
        // When the start date is cleared, the end picker's min is reset to a fixed early date, so
        // the old start date no longer limits it.
        if (Objects.nonNull(startDate)) {
            endDateEdit.setMinDate((Date) startDate);
        } else {
            Date date = DateUtils.parseDate("1900-01-01", "yyyy-MM-dd");
            endDateEdit.setMinDate(date);
        }
    }

    /**
     * 打开待移除调研单位F7列表
     */
    private void openAdmainOrgF74Del(List<Object> orgSelectIds) {
        // The same admin org list as openAdmainOrgF7, but its picks return under delorg and drive
        // the batch removal in closedCallBack.
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("haos_adminorghr", true);
        showListForm.setFormId("bos_listf7");
        showListForm.setShowApproved(false);
        showListForm.setShowUsed(true);
        String title = ResManager.loadKDString("调研单位", "BakResearchPlanPlugin_0", "sihc-soebs-formplugin", new Object[0]);
        showListForm.setCaption(title);
        CloseCallBack closeCallBack = new CloseCallBack(this, "delorg");
        showListForm.setCloseCallBack(closeCallBack);
        DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("replanentry");
        List<Long> orgEntityIds = new ArrayList(orgEntity.size());
        orgEntity.forEach((entity) -> {
            orgEntityIds.add(entity.getLong("adminorg.id"));
        });
        Object[] params = new Object[]{RequestContext.get().getCurrUserId(), this.getView().getFormShowParameter().getAppId(), this.getView().getFormShowParameter().getFormId(), "47150e89000000ac", "adminorg", new HashMap()};
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
        LOGGER.info("BakResearchPlanPlugin.openAdmainOrgF7  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
        QFilter qFilterForStatus = new QFilter("iscurrentversion", "=", "1").and(new QFilter("status", "=", "C")).and(new QFilter("enable", "=", "1"));
        // The permitted-id filter is added only when the permitted list is non-empty; an empty
        // list leaves only the status conditions.
        if (!userAdminOrgIdList.isEmpty()) {
            qFilterForStatus.and("id", "in", userAdminOrgIdList);
        }
        QFilter qFilter;
        if (orgEntityIds.size() > 0) {
            // Here the filter is "in" rather than "not in", so only orgs already in the entry can
            // be picked for removal.
            qFilter = new QFilter("id", "in", orgEntityIds);
            showListForm.getListFilterParameter().setFilter(qFilterForStatus.and(qFilter));
            if (CollectionUtils.isNotEmpty(orgSelectIds)) {
                // Preselects the orgs passed back from a cancelled confirm; the first call passes
                // an empty list and preselects nothing.
                showListForm.setSelectedRows(orgSelectIds.toArray());
            }
            this.getView().showForm(showListForm);
            return;
        }
        // Reached only when the entry has no org rows, in which case the picker is not opened.
        this.getView().showTipNotification("当前无可移除的调研单位。");
    }
}
