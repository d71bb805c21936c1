/*
 * Drives a list of research tasks: it narrows the rows by plan or message parameters, fills two
 * display columns from lookups done once per page, opens task or report-approval forms from
 * hyperlinks, and checks or follows up operations on the selected tasks. beforePackageData fills
 * researchFormatMap and researcherMap, and packageData reads them cell by cell. Completing
 * research is a two-pass flow: the first compresearch call is cancelled, and customAllowResearcher
 * either shows a confirm or goes straight to invokeOp, which reruns compresearch with a "status"
 * variable so the second pass gets through. Termination goes from afterDoOperation through
 * buildParameter to a confirm, then openStopTaskForm, whose close callback refreshes the list.
 * Selected task ids pass between these steps in the page cache under "selectedIds".
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.queryservice.ResearchPalnQueryService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.ExcludeGeneratedReport;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

public class ResearchTaskListPlugin extends HRDynamicListBasePlugin implements ManageOrgFilter, ListSelectCountCheck {

    private static final Log logger = LogFactory.getLog(ResearchTaskListPlugin.class);
    /**
     * Maps a task id to its joined format names, written in beforePackageData and read in
     * packageData; each page adds or overwrites entries for its own ids.
     */
    private final Map<Long, String> researchFormatMap = new HashMap<>(1000);
    /**
     * Maps a task id to the number of researcher rows found for it; a task with no researchers has
     * no entry, so its cell is given null.
     */
    private final Map<Long, Integer> researcherMap = new HashMap<>(1000);
    /**
     * Each plugin instance gets its own task query and report domain services, while the other
     * helpers and services are static and keyed by entity names.
     */
    private ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);
    private static final HRBaseServiceHelper researchTaskService = new HRBaseServiceHelper("soebs_researchtask");
    private static final HRBaseServiceHelper researcherService = new HRBaseServiceHelper("soebs_researchernew");
    private static final ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);
    private static final ReportApprQueryService reportApprQueryService = ServiceFactory.getService(ReportApprQueryService.class);
    private ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);

    /**
     * 管理组织F7放开所有管控范围；责任组织F7限定为调研计划分录中的组织
     */
    @ExcludeGeneratedReport
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Both management-org filter fields get the same custom params for the F7 picker, with an
        // id list of one fixed element serialised as JSON.
        if ("manageorg.id".equals(fieldName) || "manageorg.name".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true"); //表示所有管控范围
            List<Long> ids =  Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }else if("adminorg.id".equals(fieldName)){
            // The responsible-org F7 is narrowed only when the list was opened with a
            // researcherPlanId; the value is parsed as a long, so a non-numeric value throws
            // NumberFormatException.
            Object customParam = this.getView().getFormShowParameter().getCustomParam("researcherPlanId");
            if (!HRObjectUtils.isEmpty(customParam)){
                ResearchPalnQueryService researchPalnQueryService = ServiceFactory.getService(ResearchPalnQueryService.class);
                DynamicObject[] data = researchPalnQueryService.queryResearchPlanById(Collections.singletonList(Long.parseLong(customParam.toString())));
                if (!HRObjectUtils.isEmpty(data) && data.length > 0) {
                    // Only the first plan returned is used, and the picker is limited to the admin
                    // org ids listed in its entries; duplicates are harmless under an "in" filter.
                    DynamicObjectCollection replanentry = data[0].getDynamicObjectCollection("replanentry");
                    List<Long> orgIds = new ArrayList<>(replanentry.size());
                    replanentry.forEach(e -> orgIds.add(e.getDynamicObject("adminorg").getLong("id")));
                    args.addCustomQFilter(new QFilter("id","in",orgIds));
                }
            }
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);
        // The researcher counts start afresh for each page the list packages.
        researcherMap.clear();
        DynamicObjectCollection pageData = e.getPageData();
        // Both lookups below are keyed by the ids of the rows on the current page only.
        List<Long> idList = pageData.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        DynamicObject[] dynamicObjects = researchTaskQueryService.queryResearchTasks(idList);
        // Only the researchtask.id field is selected; each returned row stands for one researcher
        // record and is counted below.
        DynamicObject[] researchers = researcherService.query("researchtask.id", new QFilter("researchtask.id", "in", idList).toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            // researchformatid holds comma-separated format codes that the next step turns into
            // display text.
            String researchformatid = dynamicObject.getString("researchformatid");
            // The codes are replaced by their localized names and then split on commas. Each name
            // after the first is preceded by a space. For example, "0,1,2" gives name0 name1 name2.
            String[] strings = researchformatid.replace("0", ResManager.loadKDString("调研会议", "ResearchTaskListPlugin_2", "sihc-soebs-formplugin", new Object[0])).replace("1", ResManager.loadKDString("调研谈话", "ResearchTaskListPlugin_3", "sihc-soebs-formplugin", new Object[0])).replace("2", ResManager.loadKDString("个人档案审核", "ResearchTaskListPlugin_4", "sihc-soebs-formplugin", new Object[0])).split(",");
            StringBuilder stringBuilder = new StringBuilder();
            if (strings.length > 0) {
                for (int i = 0; i < strings.length; i++) {
                    if (i == 0) {
                        stringBuilder.append(strings[i]);
                    } else {
                        stringBuilder.append(" ").append(strings[i]);
                    }
                }
            }
            researchFormatMap.put(dynamicObject.getLong("id"), stringBuilder.toString());
        }
        // Counts rows per task: three researcher rows that point to task 7 leave researcherMap
        // holding 7=3.
        for (DynamicObject researcher : researchers) {
            if (researcherMap.get(researcher.getLong("researchtask.id")) == null) {
                researcherMap.put(researcher.getLong("researchtask.id"), 1);
            } else {
                researcherMap.put(researcher.getLong("researchtask.id"), researcherMap.get(researcher.getLong("researchtask.id")) + 1);
            }
        }

    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        // Called once per cell; the column key decides which of the two maps built in
        // beforePackageData supplies the formatted value.
        String fieldKey = ((AbstractColumnDesc) e.getSource()).getFieldKey();
        long id = e.getRowData().getLong("id");
        if (fieldKey.equals("researchformattext")) {
            // A task missing from the map is shown with a null value.
            e.setFormatValue(researchFormatMap.get(id));
        }
        if (fieldKey.equals("researchernum")) {
            e.setFormatValue(researcherMap.get(id));
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Opening from a plan restricts the list to tasks of that plan.
        Object customParam = this.getView().getFormShowParameter().getCustomParam("researcherPlanId");
        if (customParam != null) {
            event.getQFilters().add(new QFilter("researchplan.id", "=", customParam));
        }
        // "planparam" and "param" are cast straight to String, so a non-string value there throws
        // ClassCastException before messageFilter runs.
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        String planIds = (String) params.get("planparam");
        String id = (String) params.get("param");
        messageFilter(event, planIds, id);
    }

    /**
     * 责任组织过滤项的下拉选项替换为调研计划分录中的组织
     * */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        Object customParam = this.getView().getFormShowParameter().getCustomParam("researcherPlanId");
        // Without a plan id the org filter keeps its default options.
        if (HRObjectUtils.isEmpty(customParam)){
            return;
        }
        ResearchPalnQueryService researchPalnQueryService = ServiceFactory.getService(ResearchPalnQueryService.class);
        DynamicObject[] data = researchPalnQueryService.queryResearchPlanById(Collections.singletonList(Long.parseLong(customParam.toString())));
        if (!HRObjectUtils.isEmpty(data) && data.length > 0) {
            DynamicObjectCollection replanentry = data[0].getDynamicObjectCollection("replanentry");
            List<ComboItem> orgItems = new ArrayList<>(replanentry.size());

            // Each plan entry becomes one option, labelled with the org's localized name and keyed
            // by the org id as a string.
            replanentry.forEach(e -> {
                ComboItem comboItem = new ComboItem(new LocaleString(e.getLocaleString("adminorg.name").getLocaleValue()), e.getString("adminorg.id"));
                orgItems.add(comboItem);
            });
            args.getCommonFilterColumns().forEach(filterColumn -> {
                if ("adminorg.name".equals(filterColumn.getFieldName())) {
                    CommonBaseDataFilterColumn commonBaseDataFilterColumn = (CommonBaseDataFilterColumn)filterColumn;
                    // The old options are cleared before the new list is set, so only the plan's
                    // orgs remain.
                    commonBaseDataFilterColumn.getComboItems().clear();
                    commonBaseDataFilterColumn.setComboItems(orgItems);
                }
            });
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Clicking the task number cancels the default behaviour and opens the task definition
        // page in a new main tab instead.
        if (HRStringUtils.equals(fieldName, "number")) {
            args.setCancel(true);
            IListView listView = ((IListView) this.getView());
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("soebs_researchtaskdef");
            // Building the page id from the list page id, the field name and the row key gives
            // each task its own page id.
            formShowParameter.setPageId(listView.getPageId() + "number" + listView.getFocusRowPkId().toString());
            researchTaskService.queryOne(listView.getFocusRowPkId());
            formShowParameter.setCaption(ResManager.loadKDString("调研任务-", "ResearchTaskListPlugin_8", "sihc-soebs-formplugin", new Object[0]) + researchTaskService.queryOne(listView.getFocusRowPkId()).getString("name"));
            formShowParameter.setCustomParam("id", listView.getFocusRowPkId());
            // Only the plan-scoped list form grants rights to the opened page and passes hasRight
            // "1".
            if ("soebs_researchtask_plan".equals(listView.getBillFormId())) {
                formShowParameter.setHasRight(true);
                formShowParameter.setCustomParam("hasRight", "1");
            }
            this.getView().showForm(formShowParameter);
        }else if (HRStringUtils.equals(fieldName, "reportapprbillno")) {
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            // The focused row's key is unboxed from Long, so a null key throws
            // NullPointerException.
            long pkId = (Long) listView.getFocusRowPkId();

            DynamicObject dynamicObject = researchTaskQueryService.queryResearchTask(pkId);
            // 获取申请报批单id
            long appFormId = dynamicObject.getLong("reportapprid");
            DynamicObject reportApprById = reportApprQueryService.getReportApprById(appFormId);
            if (reportApprById != null){
                String billStatus = reportApprById.getString("billstatus");
                // With status "A" or "G", only the bill's creator may open it; other users get a
                // tip and the method stops. Any other status opens the bill in edit status.
                boolean ownStatus = "A".equals(billStatus) || "G".equals(billStatus);
                if (ownStatus && UserServiceHelper.getCurrentUserId() != reportApprById.getDynamicObject("creator").getLong("id")) {
                    this.getView().showTipNotification(ResManager.loadKDString("无后备呈报单的权限。", "ResearchTaskListPlugin_7", "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
                BillShowParameter formShowParameter = new BillShowParameter();
                formShowParameter.setFormId("soebs_reportappr");
                formShowParameter.setStatus(OperationStatus.EDIT);
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setPkId(appFormId);
                formShowParameter.setPageId(listView.getPageId() + "reportapprbillno" + appFormId);

                this.getView().showForm(formShowParameter);
            }
        }
    }

    @ExcludeGeneratedReport
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getOperationKey();

        // The close button also closes the parent page, but only when that parent is the research
        // task menu form; sendFormAction passes the close on to the client.
        if ("close".equals(key)) {
            IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            if (parentView != null && "soebs_researchtaskmenu".equals(((FormView) parentView).getFormId())) {
                parentView.close();
                this.getView().sendFormAction(parentView);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();

        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Report start and termination first go through the shared selection-count check.
        if ("initreport".equals(operateKey) || "termtask".equals(operateKey)) {
            listSelectCountCheck(this.getView(), args, this.getSelectedRows());
        }

        if ("compresearch".equals(operateKey)) {

            OperateOption option = source.getOption();
            // Completing research works on one row only; selecting two or more cancels it with a
            // tip.
            if (listSelectedData.size() > 1) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("仅支持一条数据操作。", "ResearchTaskListPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            // The first pass has no "status" variable and is always cancelled here; the rerun from
            // invokeOp carries that variable, skips this block and lets the operation run.
            if (!option.containsVariable("status")) {
                args.setCancel(true);
                Long id = (Long) listSelectedData.getPrimaryKeyValues()[0];
                List<Long> longList = researcherQueryService.queryNoResearchresult(id);
                // The id is cached as a one-element JSON array so a later stop-task form can read
                // it.
                this.getView().getPageCache().put("selectedIds", JSONArray.toJSONString(Collections.singleton(id)));
                // If queryNoResearchresult returns an empty list, the flow stops with a tip;
                // otherwise customAllowResearcher chooses between a confirm and a direct rerun.
                if (longList.isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("仅支持对调研任务状态为“调研中”且已录入调研结果的数据进行操作。", "ResearchCompleteTaskValidator_0", "sihc-soebs-opplugin", new Object[0]));
                    return;
                }
                customAllowResearcher(listSelectedData);
            }
        }

        // Entering results requires exactly one selected row whose taskstatus is "0"; any other
        // status cancels with a tip.
        if ("entryresearchresult".equals(operateKey)) {
            if (listSelectedData.size() > 1) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("仅支持一条数据操作。", "ResearchTaskListPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            Long primaryKeyValue = (Long) listSelectedData.get(0).getPrimaryKeyValue();
            DynamicObject taskInfo = researchTaskQueryService.queryResearchTask(primaryKeyValue);
            if (!"0".equals(taskInfo.getString("taskstatus"))) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("仅支持对调研任务状态为“调研中”的数据进行操作。", "BakResearchPlanListPlugin_6", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
        }

        // Starting a report is cancelled when more than one row is selected.
        if ("initreport".equals(operateKey)) {
            if (listSelectedData.size() > 1) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("仅支持一条数据操作。", "ResearchTaskListPlugin_5", "sihc-soebs-formplugin", new Object[0]));
            }
        }

    }

    /**
     * 录入调研结果：校验数据权限后打开录入页面
     * 发起呈报：记录操作人及操作时间并打开呈报单
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // With no operation result there is nothing to follow up.
        if (operationResult == null) {
            return;
        }
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // The entry form opens only after a data-permission check on the selected task.
        if ("entryresearchresult".equals(operateKey)) {
            ListView listView = (ListView) this.getView();
            ListSelectedRowCollection listSelectedData = listView.getSelectedRows();
            Long primaryKeyValue = (Long) listSelectedData.getPrimaryKeyValues()[0];

            String permissionItemId = formOperate.getPermissionItemId();
            // When a data rule exists for the operation's permission item, all tasks matching it
            // are loaded, and the method returns silently if the selected id is not among them; a
            // null rule means no restriction.
            QFilter planQfilter = AuthorityExternalService.getDataRule("soebs_researchtask", permissionItemId, null);
            logger.info("BakResearchPlanPlugin afterDoOperation openedit planQfilter {}", planQfilter);
            if (planQfilter != null) {
                DynamicObject[] objects = researchTaskService.query("id", new QFilter[]{planQfilter});
                List<Long> planIds = Arrays.stream(objects).map(object -> object.getLong("id")).collect(Collectors.toList());
                logger.info("BakResearchPlanPlugin afterDoOperation openedit planIds {}", planIds);
                if (!planIds.contains(primaryKeyValue)) {
                    return;
                }
            }

            BaseShowParameter formShowParameter = new BaseShowParameter();
            // The entry form opens modally in edit status and gets the task id as its "id"
            // parameter.
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("soebs_entrysearchresult");
            formShowParameter.setStatus(OperationStatus.EDIT);
            formShowParameter.setCustomParam("id", primaryKeyValue);
            this.getView().showForm(formShowParameter);
        }

        // After a successful report start, the first selected task is stamped with the current
        // user and time and saved, then the report is shown and the list refreshed. The return
        // skips the result rewrite below.
        if ("initreport".equals(args.getOperateKey()) && operationResult.isSuccess()) {
            ListView listView = (ListView) this.getView();
            ListSelectedRowCollection listSelectedData = listView.getSelectedRows();
            DynamicObject taskObj = researchTaskService.queryOne(listSelectedData.getPrimaryKeyValues()[0]);
            taskObj.set("operator", UserServiceHelper.getCurrentUserId());
            taskObj.set("operatetime", new Date());
            researchTaskService.updateOne(taskObj);
            reportApprDomainService.showReportApp(this.getView(), listSelectedData.getPrimaryKeyValues()[0]);
            this.getView().invokeOperation("refresh");
            return;
        }

        // Any successful key marks the whole result successful and drops its errors, so partial
        // success counts as full success: with three rows selected and one succeeding,
        // buildParameter still runs.
        if (successPkIds.size() > 0) {
            operationResult.setSuccess(true);
            operationResult.setAllErrorInfo(Collections.emptyList());
            operationResult.setValidateResult(new ValidateResultCollection());
        }
        if (operationResult.isSuccess())
            buildParameter(args);

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);

        MessageBoxResult result = event.getResult();
        String callBackId = event.getCallBackId();
        // "stopTaskConfirm" comes from buildParameter's termination prompt, and a Yes result opens
        // the stop-task form.
        if ("stopTaskConfirm".equals(callBackId)) {
            if (result == MessageBoxResult.Yes) {
                openStopTaskForm();
            }
        } else if (MessageBoxResult.Yes.equals(result) && "stopTask".equals(event.getCallBackId())) {
            invokeOp("allow");
        } else if (MessageBoxResult.No.equals(result) && "stopTask".equals(event.getCallBackId())) {
            openStopTaskForm();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actId = closedCallBackEvent.getActionId();
        // Closing the stop-task form refreshes the list so the changed task states show.
        if ("stopTask".equals(actId)) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Opens the stop-task form modally, passing the ids last cached under "selectedIds" by
     * beforeDoOperation or buildParameter; if neither ran, the parameter is null.
     */
    private void openStopTaskForm() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_stoptask");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(1);
        paramMap.put("ids", this.getView().getPageCache().get("selectedIds"));
        showParameter.setCustomParams(paramMap);
        showParameter.setCloseCallBack(new CloseCallBack(this, "stopTask"));
        this.getView().showForm(showParameter);
    }

    @ExcludeGeneratedReport
    private void invokeOp(String type) {
        // The "status" variable makes beforeDoOperation let this rerun through, and "flag" passes
        // the chosen branch to the compresearch operation.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("flag", type);
        operateOption.setVariableValue("status", "yes");
        this.getView().invokeOperation("compresearch", operateOption);
    }

    private void buildParameter(AfterDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // 终止任务/完成调研
        if ("termtask".equals(operateKey)) {
            // Turns the selected keys into a List<Long> by parsing the array's string form as
            // JSON, so keys 101 and 102 become "[101, 102]" and then the list 101, 102.
            List<Long> taskIds = JSONArray.parseArray(Arrays.toString(getSelectedRows().getPrimaryKeyValues()), Long.class);
            DynamicObject[] tasks = researchTaskQueryService.queryResearchTasks(taskIds);
            // Only tasks whose taskstatus is "0" or "1" count towards the prompt, yet every
            // selected id is cached for the stop-task form.
            List<DynamicObject> filteredTasks = Arrays.stream(tasks)
                    .filter(task -> task.get("taskstatus").equals("0") || task.get("taskstatus").equals("1"))
                    .collect(Collectors.toList());
            this.getView().getPageCache().put("selectedIds", JSONArray.toJSONString(taskIds));
            // If none of the selected tasks has one of those statuses, no confirm is shown and the
            // termination flow ends here.
            if (filteredTasks.size() > 0) {
                ConfirmCallBackListener confirm = new ConfirmCallBackListener("stopTaskConfirm", this);
                this.getView().showConfirm(ResManager.loadKDString("调研任务终止后，无法再进行其他业务，是否继续操作？", "ResearchTaskListPlugin_6", "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirm);
            }
        }
        // A successful compresearch, normally the rerun from invokeOp, shows a success notice and
        // refreshes the list.
        if ("compresearch".equals(operateKey)) {
            this.getView().showSuccessNotification(ResManager.loadKDString("完成结果录入成功。", "ResearchTaskListPlugin_9", "sihc-soebs-formplugin", new Object[0]));
            this.getView().invokeOperation("refresh");
        }
    }

    @ExcludeGeneratedReport
    private void messageFilter(SetFilterEvent event, String planIds, String id) {
        // "param" takes priority: it is parsed as a single Long and the list is filtered to that
        // id.
        if (!HRObjectUtils.isEmpty(id)) {
            Long listIds = JSONObject.parseObject(id, Long.class);
            event.getQFilters().add(new QFilter("id", "in", listIds));
        } else if (!HRObjectUtils.isEmpty(planIds)) {
            // Otherwise "planparam" is read as a JSON object such as {"planid":5,"orgid":9}, which
            // limits the list to plan 5 and admin org 9; a missing key becomes a null filter
            // value.
            Map<String, Long> researchId = JSON.parseObject(planIds, new TypeReference<HashMap<String, Long>>() {
            });
            if (!HRObjectUtils.isEmpty(researchId)) {
                Long planId = researchId.get("planid");
                Long orgId = researchId.get("orgid");
                event.getQFilters().add(new QFilter("researchplan", "=", planId).and(new QFilter("adminorg", "=", orgId)));
            }
        }
    }

    @ExcludeGeneratedReport
    private void customAllowResearcher(ListSelectedRowCollection listSelectedData) {
        // Loads the selected task's researchers whose ifresearch is "1" and counts those whose
        // researchconclusion is "1".
        QFilter qFilter = new QFilter("researchtask", "=", listSelectedData.getPrimaryKeyValues()[0]).and("ifresearch", "=", "1");
        DynamicObject[] researchers = researcherService.loadDynamicObjectArray(qFilter.toArray());
        long allowResearcherCount = Arrays.stream(researchers).filter(d -> "1".equals(d.getString("researchconclusion"))).count();
        // When no researcher has conclusion "1", a Yes/No/Cancel box with custom labels asks
        // whether to finish or terminate, and confirmCallBack handles the answer; otherwise
        // compresearch is rerun at once with flag "allow".
        if (allowResearcherCount == 0) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("stopTask", this);
            Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("完成结果录入", "EntryResearchResultPlugin_4", "sihc-soebs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("终止任务", "EntryResearchResultPlugin_3", "sihc-soebs-formplugin", new Object[0]));
            this.getView().showConfirm(ResManager.loadKDString("所有调研人员的结论均为不通过，确认继续完成调研或终止任务？", "EntryResearchResultPlugin_5", "sihc-soebs-formplugin", new Object[0]), "", MessageBoxOptions.YesNoCancel,
                    ConfirmTypes.Default, confirmCallBackListener, btnNameMaps);
        } else {
            invokeOp("allow");
        }
    }
}
