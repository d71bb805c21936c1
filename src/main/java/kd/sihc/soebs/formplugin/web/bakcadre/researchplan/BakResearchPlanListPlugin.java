/*
 * Drives the research plan list: it hides the per-row urgent action by plan status, limits and
 * presets the management-organization filters, and turns the results of the stop, start and urgent
 * operations into modal dialogs. Before an urgent operation runs, beforeDoOperation checks the
 * focused plan; once the operation finishes, afterDoOperation hands off to buildParameter, which
 * opens a dialog. Every dialog it opens carries a close callback that refreshes the list. Stopping
 * passes the selected plan ids through the page cache key selectedIds, which buildParameter writes
 * before openStopResearchForm reads it, either at once or after the confirm box. Clicking a plan
 * number opens that plan's detail form in a new main tab.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.domain.bakcadre.BakResearchDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.formplugin.web.bakcadre.ManageOrgFilter;
import kd.sihc.soebs.formplugin.web.cadre.CleanHrDataPermStructProjectId;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Gets filterManager from ManageOrgFilter and listSelectCountCheck from ListSelectCountCheck, so
 * these two mixins hold part of the filter and selection logic used below.
 */
public class BakResearchPlanListPlugin  extends HRDynamicListBasePlugin implements ManageOrgFilter, ListSelectCountCheck {
    /**
     * Each domain and query service is looked up from ServiceFactory once per plugin instance,
     * when the field is initialized.
     */
    private ResearchPlanDomainService  researchPlanDomainService = (ResearchPlanDomainService) ServiceFactory.getService(ResearchPlanDomainService.class);
    private ResearchTaskQueryService  researchTaskQueryService = (ResearchTaskQueryService) ServiceFactory.getService(ResearchTaskQueryService.class);
    private ResearcherQueryService researcherQueryService = (ResearcherQueryService) ServiceFactory.getService(ResearcherQueryService.class);
    private final BakResearchDomainService bakResearchDomainService = (BakResearchDomainService) ServiceFactory.getService(BakResearchDomainService.class);

    /**
     * Used only when loading a plan after a hyperlink click fails.
     */
    private static final Log logger = LogFactory.getLog(BakResearchPlanListPlugin.class);

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        //每行的数据
        DynamicObject rowData = event.getRowData();
        // The status is read for every row, but it only matters when the cell being packaged is
        // the operation column.
        String dispBillStatus = rowData.getString("filestatus");
        // Only the operation column's items are changed; every other column's formatted value
        // passes through untouched. The urgent item is shown only when filestatus is "1", so a row
        // with "0" hides it and a row with "1" shows it.
        if (event.getSource() instanceof ListOperationColumnDesc) {
            //获取到所有操作项
            List<OperationColItem> operationColItems = (List<OperationColItem>)event.getFormatValue();
            //过滤出操作项中是紧急调研的按钮
           operationColItems.stream().filter(operationColItem -> "urgent".equals(operationColItem.getOperationKey()))
                   .forEach(operationColItem -> operationColItem.setVisible("1".equals(dispBillStatus)));
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Hands every filter column to the ManageOrgFilter mixin, so the organization restriction
        // is applied there rather than here.
        filterManager(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Both the id and the name field names are checked, so the F7 is restricted whichever of
        // the two the filter opens it from.
        if ("manageorg.id".equals(fieldName) || "manageorg.name".equals(fieldName)) {
            //管理组织F7设置自定义参数
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            //限定权限结构项目
            List<Long> ids = Collections.singletonList(1040L);
            // The id list is passed as a JSON array string, so the single id becomes [1040] in the
            // custom parameters.
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        //获取commonFilterColumns中已过滤的字段
        for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
            String fieldName = commonFilterColumn.getFieldName();
            // Each combo item value is parsed with Long.valueOf, so a non-numeric value throws
            // NumberFormatException. When the combo list is empty, the default value is left as it
            // was.
            if(HRStringUtils.equals(fieldName, "manageorg.number")){
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) commonFilterColumn).getComboItems();
                List<Long> ids = new ArrayList<>();
                if(!CollectionUtils.isEmpty(comboItems)){
                    for (ComboItem comboItem : comboItems) {
                        String value = comboItem.getValue();
                        Long aLong = Long.valueOf(value);
                        ids.add(aLong);
                    }
                    // The default becomes the id of the first admin org the domain service returns
                    // for those ids; an empty result clears the default to an empty string.
                    List<DynamicObject> dynamicObjects = bakResearchDomainService.queryAdminOrgByIds(ids);
                    if (!HRObjectUtils.isEmpty(dynamicObjects)) {
                        commonFilterColumn.setDefaultValue(dynamicObjects.get(0).getString("id"));
                    }else{
                        commonFilterColumn.setDefaultValue("");
                    }
                }
            }else if(HRStringUtils.equals(fieldName, "org.number")){
                // The org number filter always starts with no default, whatever the platform
                // preset.
                commonFilterColumn.setDefaultValue("");
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        //清除权限结构和权限id
        CleanHrDataPermStructProjectId.cleanDataPermStructProjectId(this.getView());
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getOperationKey();
        // Only delete, stopresearch and startresearch go through the selection-count check; every
        // other item key returns at once.
        boolean bln = HRStringUtils.equals(itemKey, "delete")
                || HRStringUtils.equals(itemKey, "stopresearch")
                || HRStringUtils.equals(itemKey, "startresearch");
        if (!bln) {
            return;
        }
        // Passes the view, the click event and the current selection to the ListSelectCountCheck
        // mixin.
        if (!this.listSelectCountCheck(this.getView(), evt, this.getSelectedRows())) {
            return;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Nothing after this point runs without an operation result. The source cast above happens
        // before this check.
        if(operationResult == null){
            return;
        }
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // For every operation except delete, a single successful primary key is enough to mark the
        // whole result as successful and drop all errors and validation messages. For example, if
        // three plans are selected for stopresearch and one succeeds, the list shows success and
        // buildParameter still runs. For delete, the success flag and errors stay as the operation
        // reported them.
        if (successPkIds != null && successPkIds.size() > 0 && !HRStringUtils.equals(operateKey, "delete")) {
            operationResult.setSuccess(true);
            operationResult.setAllErrorInfo(Collections.emptyList());
            operationResult.setValidateResult(new ValidateResultCollection());
        }
        // 生成下一步的参数
        if (successPkIds != null && operationResult.isSuccess()) {
            // The follow-up dialogs open only for a successful result with a non-null success
            // list.
            buildParameter(args);
        }
    }

    private void buildParameter(AfterDoOperationEventArgs args){
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("stopresearch".equals(operateKey)) {
            // Arrays.toString turns the selected keys into text such as "[12, 34]", and fastjson
            // parses that text back into a List<Long>. The ids come from all selected rows, not
            // only the ones that succeeded.
            List<Long> planIds = JSONArray.parseArray(Arrays.toString(getSelectedRows().getPrimaryKeyValues()), Long.class);
            DynamicObject[] planDetails = researchPlanDomainService.queryResearchPlanDetail(planIds);
            // Only plans with status "0" or "1" can lead to the stop dialog; every other status is
            // dropped here.
            List<DynamicObject> filteredPlans = Arrays.stream(planDetails)
                    .filter(plan -> plan.get("filestatus").equals("0") || plan.get("filestatus").equals("1"))
                    .collect(Collectors.toList());
            // All selected ids are cached, not just the filtered ones, because
            // openStopResearchForm may run later from confirmCallBack, after these locals are
            // gone.
            getView().getPageCache().put("selectedIds", JSONArray.toJSONString(planIds));
            int sum = 0;
            // Only plans with status "1" are checked for open work. A plan counts when it has any
            // task whose status is non-null and not "4", or any researcher whose surverystatus is
            // non-null and not "F". For example, a plan with one task at "4" and one at "2" has
            // taskCount 1, so sum becomes 1.
            for (DynamicObject filterPlan : filteredPlans) {
                if (filterPlan.get("filestatus").equals("1")){
                    DynamicObject[] tasks = researchTaskQueryService.queryTaskByPlanId(filterPlan.getLong("id"));
                    long taskCount = Arrays.stream(tasks)
                            .filter(task -> task.get("taskstatus") != null && !task.get("taskstatus").equals("4"))
                            .count();
                    DynamicObject[] researchers = researcherQueryService.queryResearchersByPlanId(filterPlan.getLong("id"));
                    long researcherCount = Arrays.stream(researchers)
                            .filter(res -> res.get("surverystatus") != null && !res.get("surverystatus").equals("F"))
                            .count();

                    if (taskCount != 0 || researcherCount != 0) {
                        sum ++;
                    }
                }

            }
            // If any plan has open work, the user is asked to confirm first. If no plan has open
            // work but some remain after filtering, the dialog opens directly. If no plan remains,
            // nothing is shown.
            if (sum > 0) {
                ConfirmCallBackListener confirm = new ConfirmCallBackListener("stopResearchConfirm", this);
                this.getView().showConfirm(ResManager.loadKDString("存在未完成的调研任务和呈报中的调研人员，终止调研将终止任务并废弃呈报，是否继续操作？", "BakResearchPlanListPlugin_0", "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirm);
            }else if(filteredPlans.size()>0){
                // 否则打开终止调研的弹框
                openStopResearchForm();
            }
        }
        // 单独处理启动调研方法
        if ("startresearch".equals(operateKey)) {
            // The selection count is checked again here, and exactly one row is accepted.
            int selectRows = getSelectedRows().size();
            if(selectRows <= 0){
                getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "InpConvoMultiPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            if (selectRows > 1 ){
                getView().showTipNotification(ResManager.loadKDString("仅支持一条数据操作。", "ResearchTaskListPlugin_5", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            List<Long> planIds = new ArrayList<>(getSelectedRows().size());
            getSelectedRows().forEach(row -> planIds.add((Long) row.getPrimaryKeyValue()));
            DynamicObject[] researchPlans = researchPlanDomainService.queryResearchPlanDetail(planIds);
            // Only the first returned plan is used. The start dialog opens only when its status is
            // "0", and the plan array is Base64-serialized into the startplan parameter.
            if (researchPlans[0] != null) {
                if (!researchPlans[0].get("filestatus").equals("0")){
                    getView().showTipNotification(ResManager.loadKDString("仅支持对调研方案状态为“待启动”的数据进行操作。", "BakResearchPlanListPlugin_4", "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_startresearch");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("startplan", SerializationUtils.serializeToBase64(researchPlans));
                showParameter.setCloseCallBack(new CloseCallBack(this, "startPlan"));
                this.getView().showForm(showParameter);
            }
        }
        // Unlike stop and start, urgent works on the focused row rather than the selection;
        // beforeDoOperation has already checked that row.
        if ("urgent".equals(operateKey)) {
            long focusRowPkId = (Long)getFocusRowPkId();
            List<Long> planIds = new ArrayList<>(1);
            planIds.add(focusRowPkId);
            DynamicObject[] researchPlans = researchPlanDomainService.queryResearchPlanDetail(planIds);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("soebs_researchplanurg");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("researchplan", SerializationUtils.serializeToBase64(researchPlans));
            showParameter.setCloseCallBack(new CloseCallBack(this, "urgent"));
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 操作前事件,单独校验紧急催办操作
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Three checks run in order, and the first one that fails cancels the operation. First,
        // the plan status must be "1". Second, at least one task must have status "0", "1" or "2".
        // Third, the last urgent time must be at least five minutes ago.
        if ("urgent".equals(operateKey)) {
            // The same focused row key is used again below to look up its tasks.
            DynamicObject dynamicObject = researchPlanDomainService.queryResearchPlan((Long) this.getFocusRowPkId());
            String status = dynamicObject.getString("filestatus");
            if (!HRStringUtils.equals(status, "1")){
                getView().showTipNotification(ResManager.loadKDString("仅支持对调研任务状态为“调研中”的数据进行操作。", "BakResearchPlanListPlugin_6", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            }else {
                DynamicObject[] dynamicObjects = researchTaskQueryService.queryTaskByPlanId((Long) this.getFocusRowPkId());
                boolean flag = false;
                // The loop runs over every task without stopping early; the flag only records
                // whether any task matched.
                for (DynamicObject object : dynamicObjects){
                    String taskStatus = object.getString("taskstatus");
                    if (HRStringUtils.equals(taskStatus, "0") || HRStringUtils.equals(taskStatus, "1") || HRStringUtils.equals(taskStatus, "2")){
                        flag = true;
                    }
                }
                if (!flag){
                    getView().showTipNotification(ResManager.loadKDString("仅对调研任务状态为调研中或待呈报或呈报中的数据允许操作。", "BakResearchPlanListPlugin_7", "sihc-soebs-formplugin", new Object[0]));
                    args.setCancel(true);
                }else {
                    Date urgentTime = dynamicObject.getDate("urgenttime");
                    if (null != urgentTime){
                        long time = urgentTime.getTime();
                        long nowTime = new Date().getTime();
                        // Milliseconds are divided into whole minutes with truncation. A gap of 4
                        // min 59 s gives 4 and is rejected; exactly 5 min gives 5 and is allowed.
                        // An urgenttime later than now gives a negative value and is also
                        // rejected.
                        long i = (nowTime - time) / 60 / 1000;
                        if (i < 5){
                            getView().showTipNotification(ResManager.loadKDString("操作太频繁，请五分钟后再试。", "BakResearchPlanListPlugin_5", "sihc-soebs-formplugin", new Object[0]));
                            args.setCancel(true);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        MessageBoxResult result = event.getResult();
        // 确认终止调研后打开终止调研的弹框
        if ("stopResearchConfirm".equals(event.getCallBackId()) && result == MessageBoxResult.Yes) {
            openStopResearchForm();
        }
    }

     // 打开终止调研的弹框
    private void openStopResearchForm() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_stopresearch");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        final Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(1);
        // The ids arrive as the JSON string cached by buildParameter, not as a list.
        paramMap.put("ids", getView().getPageCache().get("selectedIds"));
        showParameter.setCustomParams(paramMap);
        showParameter.setCloseCallBack(new CloseCallBack(this, "stopPlan"));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Each of the three action ids refreshes the list, whatever the child dialog returned, so
        // status changes made there become visible.
        if ("stopPlan".equals(closedCallBackEvent.getActionId())) {
            this.getView().invokeOperation("refresh");
        }
        if ("urgent".equals(closedCallBackEvent.getActionId())) {
            this.getView().invokeOperation("refresh");
        }
        if ("startPlan".equals(closedCallBackEvent.getActionId())) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 单据列表中条目超链接的单击事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        final String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // 处理调研方案编号的跳转
        if (HRStringUtils.equals("number", fieldName)) {
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            // A focused key that is not a Long fails the cast before the try block.
            final long fileId = (Long) listView.getFocusRowPkId();
            final String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
            try {
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_researchplan");
                // Existence is checked against soebs_researchplan, but the record is loaded
                // through the list's bill form id. A missing plan only shows a tip asking the user
                // to refresh.
                if(serviceHelper.isExists(fileId)){
                    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
                    DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
                    showResearchPlanDefPage(dynamicObject);
                }else{
                    getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "BakResearchPlanListPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                }
            } catch (Exception esc) {
                // Any failure while loading the plan is logged with its stack trace, and the user
                // sees only a generic error message.
                logger.error("BakResearchPlanListPlugin billListHyperLinkClick plan_name es:", esc);
                getView().showErrorNotification(ResManager.loadKDString("程序异常，请联系管理员。", "BakResearchPlanListPlugin_1", "sihc-soebs-formplugin", new Object[0]));
            }
        }
    }
    private void showResearchPlanDefPage(DynamicObject dynamicObject){
        final FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("soebs_researchplandef");
        // The page id joins the form id, the plan key and the session id. For example, plan 100
        // gets soebs_researchplandef100 followed by the session id.
        formShowParameter.setPageId("soebs_researchplandef" + dynamicObject.getPkValue() + RequestContext.get().getGlobalSessionId());
        // The caption is the localized prefix followed by the plan's name.
        formShowParameter.setCaption(ResManager.loadKDString("调研方案-", "BakResearchPlanListPlugin_3", "sihc-soebs-formplugin", new Object[0])+dynamicObject.getString("name"));
        // 将id传给调研方案详情
        formShowParameter.setCustomParam("id", dynamicObject.getPkValue());
        this.getView().showForm(formShowParameter);
    }

}
