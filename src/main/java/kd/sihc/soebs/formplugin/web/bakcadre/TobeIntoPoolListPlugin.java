/*
 * Drives the list of people waiting to enter the backup cadre pool. It trims the list's columns
 * and filters, hides meeting-related columns and filters when the parameter config turns that
 * feature off, and fills an attachment-count column. It also sends the enter, generation and
 * stopinto operations on to follow-up dialogs. Attachment labels are built once per page in
 * beforePackageData, stored in the page cache as JSON and read back for each cell in packageData.
 * Generation is checked in two passes: a main-post change triggers a confirm dialog, and a Yes
 * answer sets a page-cache flag and runs generation again so the second pass skips the check.
 * Dialogs opened after operations register close callbacks that refresh the list.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;
import kd.sihc.soebs.business.domain.bakcadre.BakResearchDomainService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.formplugin.web.cadre.CleanHrDataPermStructProjectId;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

import org.apache.commons.collections4.CollectionUtils;

/**
 * List plugin for pool candidates; filterManager and listSelectCountCheck are inherited rather
 * than declared here, and the instance keeps its cross-event state (attachment labels, the
 * generation confirm flag, cached files and selected ids) in the page cache.
 */
public class TobeIntoPoolListPlugin extends HRDynamicListBasePlugin implements ManageOrgFilter, ListSelectCountCheck {

    private static final Log logger = LogFactory.getLog(TobeIntoPoolListPlugin.class);
    /**
     * Loads pool-file rows by primary key; generation checks, the main-post comparison and
     * stopinto all go through it.
     */
    private final TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService = ServiceFactory.getService(
            TobeIntoPoolFileQueryService.class);
    private final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);
    private final AttachmentService attachmentService = ServiceFactory.getService(AttachmentService.class);
    /**
     * Static helper bound to soebs_intopoolperson, shared by every instance; the hyperlink
     * handlers use it to load the clicked row.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_intopoolperson");
    /**
     * Static attachment service used by beforePackageData for counts and by the attachment
     * hyperlink; buildParameter uses the instance field instead.
     */
    private static final AttachmentService ATTACHMENT_SERVICE = ServiceFactory.getService(AttachmentService.class);
    private final BakResearchDomainService bakResearchDomainService = ServiceFactory.getService(
            BakResearchDomainService.class);
    /**
     * Page-cache key for the generation confirm flag: confirmCallBack writes "1" after Yes, and
     * showConfirm reads it, resets it to "0" and skips its check once.
     */
    private static String CONFIRM_CALL_BACK_REMOVE_RESULT = "call_back_result_remove";

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        //移除不要的几列
        for (int i = 0; i < listColumns.size(); i++) {

            if ("index".equals(listColumns.get(i).getListFieldKey())
                    || "number".equals(listColumns.get(i).getListFieldKey())
                    || "name".equals(listColumns.get(i).getListFieldKey())
                    || "enable".equals(listColumns.get(i).getListFieldKey())
                    || "issyspreset".equals(listColumns.get(i).getListFieldKey())
                    || "description".equals(listColumns.get(i).getListFieldKey())
                    || "viewlogap".equals(listColumns.get(i).getListFieldKey())) {

                listColumns.remove(i);
                i--;
            }

        }

        //根据是否开启党委会审议参数设置党委会列展示
        Boolean processStatus = bakParamConfigService.getPartyCommitteeMeetingProcessStatus();
        getView().setVisible(processStatus, "entermeetinfo");

        // Boolean.FALSE.equals hides the three meeting columns only when the flag is explicitly
        // false; a null flag leaves them visible.
        if (Boolean.FALSE.equals(processStatus)) {
            getView().setVisible(Boolean.FALSE, "meetsubject", "meettime", "meetconclusion");
        }

    }

    /**
     * 列表setfilter
     * @param event SetFilterEvent
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Newest generation time first; rows with the same time are ordered by full name.
        event.setOrderBy("generationtime desc,fullname asc");
        //根据是否开启手动入池参数设置入池列表过滤条件
        Boolean movePoolStatus = bakParamConfigService.getMovePoolStatus();
        // The flag is unboxed here, so the manual-pool parameter must yield a non-null Boolean.
        if (!movePoolStatus) {
            //没有手动入池权限不能查看手动入池名单
            showPoolTips(event);
        }

        //获取干部研判指标tab页选项卡设置的过滤条件
        Long researcherPlanId = (Long) getView().getFormShowParameter().getCustomParam("researcherPlanId");
        if (Objects.nonNull(researcherPlanId)) {
            event.addCustomQFilter(new QFilter("researchplan.id","=", researcherPlanId));
        }
    }

    /**
     * 未开启手动入池时设置默认查询Filter
     *
     * @param e SetFilterEvent
     */
    public void showPoolTips(SetFilterEvent e) {
        // The confirm uses callback id btnok; confirmCallBack closes this list when that dialog
        // ends with Cancel.
        this.getView().showConfirm(
                ResManager.loadKDString("\u672a\u5f00\u542f\u624b\u52a8\u5165\u6c60\u53c2\u6570\u8bbe\u7f6e\uff0c\u65e0\u6cd5\u67e5\u770b\u5f85\u5165\u6c60\u4eba\u5458\u6570\u636e\uff0c\u8bf7\u524d\u5f80\u540e\u5907\u5e72\u90e8\u914d\u7f6e-\u540e\u5907\u5448\u62a5\u53c2\u6570\u914d\u7f6e\u4e0b\uff0c\u5f00\u542f\u540e\u5907\u5e72\u90e8\u624b\u52a8\u5165\u6c60\u3002",
                        "TobeIntoPoolListPlugin_10", "sihc-soebs-formplugin"), MessageBoxOptions.OK,
                new ConfirmCallBackListener("btnok", this));
        // Adds an equality filter on filestatus with a fixed value on top of the normal filters
        // while manual pooling is off.
        e.addCustomQFilter(new QFilter("filestatus", "=", "9999999999999"));
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Filter-column events delegate to the inherited filterManager.
        filterManager(args);
    }

    /**
     * 基础资料类型前置处理
     *
     * @param args BeforeFilterF7SelectEvent
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Both the id and name variants of the managing-org picker get the same structure-project
        // parameters, so they offer the same choices.
        if ("manageorg.id".equals(fieldName) || "manageorg.name".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            // 基础资料过滤
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            // The project id list is sent as a JSON array string holding one fixed id.
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // Only the first column named enable is removed; the break ends the scan after it.
        for (int i = 0; i < commonFilterColumns.size(); i++) {
            if (commonFilterColumns.get(i).getFieldName().equals("enable")) {
                commonFilterColumns.remove(i);
                break;
            }
        }

        for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
            String fieldName = commonFilterColumn.getFieldName();
            // 筛选框默认值为查询到的第一个组织
            if (HRStringUtils.equals(fieldName, "manageorg.number")) {
                // The cast assumes the manageorg.number column is a base-data column with combo
                // items; the values are parsed as Long, so a non-numeric value would throw
                // NumberFormatException.
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn)commonFilterColumn).getComboItems();
                if (!CollectionUtils.isEmpty(comboItems)) {

                    List<Long> orgIds = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(comboItems)) {
                        for (ComboItem comboItem : comboItems) {
                            String value = comboItem.getValue();
                            Long orgId = Long.valueOf(value);
                            orgIds.add(orgId);
                        }

                        // The default becomes the id of the first org that the domain service
                        // returns for those ids, so the order the service returns them in decides
                        // the default; an empty result sets an empty default.
                        List<DynamicObject> dynamicObjects = bakResearchDomainService.queryAdminOrgByIds(orgIds);
                        if (!HRObjectUtils.isEmpty(dynamicObjects)) {
                            commonFilterColumn.setDefaultValue(dynamicObjects.get(0).getString("id"));
                        } else {
                            commonFilterColumn.setDefaultValue("");
                        }
                    }
                }

            } else if (HRStringUtils.equals(fieldName, "org.number") || HRStringUtils.equals(fieldName, "org.name")) {
                // 组织筛选框默认值为空
                commonFilterColumn.setDefaultValue("");
            }
        }
        //根据是否开启党委会审议参数设置党委会过滤项
        Boolean processStatus = bakParamConfigService.getPartyCommitteeMeetingProcessStatus();
        // Same null-tolerant check as for the columns: only an explicit false removes the meeting
        // filters.
        if (Boolean.FALSE.equals(processStatus)) {
            removeMeetsFilter(args);
        }
    }

    /**
     * Removes the meeting subject, time and conclusion columns from the scheme filters, using the
     * same step-back-after-remove loop so neighbouring matches are not skipped.
     */
    public void removeMeetsFilter(FilterContainerInitArgs args) {
        List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        for (int i = 0; i < schemeFilterColumns.size(); i++) {
            if (schemeFilterColumns.get(i).getFieldName().equals("meetsubject")
                    || schemeFilterColumns.get(i).getFieldName().equals("meettime")
                    || schemeFilterColumns.get(i).getFieldName().equals("meetconclusion")) {
                schemeFilterColumns.remove(i);
                i--;
            }
        }
    }

    /**
     * 处理入池列表附件列附件个数
     * @param event BeforePackageDataEvent
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        DynamicObjectCollection collection = event.getPageData();
        Map<Long, String> map = new HashMap<>();
        // Ids are passed to the attachment service as strings, but its result is keyed by Long,
        // which is why lookups below use the row's Long id.
        List<String> collect = collection.stream()
                .map(co -> String.valueOf(co.getLong("id")))
                .collect(Collectors.toList());
        Map<Long, Long> attNumberMap = ATTACHMENT_SERVICE.getAttNumberMap(collect, "1");
        for (DynamicObject dyn : collection) {
            Long id = dyn.getLong("id");
            // Rows with no entry count as zero attachments. For example, id 100 with 3 attachments
            // gets the label formatted with 3, and id 101 with none gets it formatted with 0.
            Long attSize = attNumberMap.getOrDefault(id, 0L);
            map.put(id, ResManager.loadKDString("\u9644\u4ef6%s","ResearcherDomainService_4", "sihc-soebs-business", attSize));
        }
        // Labels for the whole page are cached as JSON so that packageData, which runs once per
        // cell, can read them instead of querying per row; each new page overwrites the entry.
        getPageCache().put("attachmentsize", JSONObject.toJSONString(map));
    }

    /**
     * 装填列附件个数
     * @param event PackageDataEvent
     */
    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();
        if (HRStringUtils.equals(fieldKey, "attachment")) {
            String number = (String) getPageCache().get("attachmentsize");
            // If beforePackageData stored nothing, the cell keeps its default value.
            if (HRStringUtils.isEmpty(number)) {
                return;
            }
            // The JSON is parsed back with Long keys, and each row's label is looked up by its id.
            Map<Long, String> map = JSONObject.parseObject(number, new TypeReference<Map<Long, String>>() {});
            DynamicObject rowData = event.getRowData();
            long id = rowData.getLong("id");
            // A row whose id is missing from the map gets a null format value.
            event.setFormatValue(map.get(id));
        }
    }

    /**
     * 清除数据权限中的struct.project.id信息
     *
     * @param args BeforeCreateListDataProviderArgs
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Runs the struct-project data-permission cleanup on this view before the list data
        // provider is built, so it affects the provider's query.
        CleanHrDataPermStructProjectId.cleanDataPermStructProjectId(this.getView());
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getOperationKey();
        // Only enter, generation and stopinto go through the selection-count check; other buttons
        // return at once.
        if (!HRStringUtils.equals(itemKey, "enter") && !HRStringUtils.equals(itemKey, "generation") && !HRStringUtils.equals(itemKey,"stopinto")) {
            return;
        }
        // The check receives the click event and the selected rows; the method ends either way, so
        // any effect on the click comes through that event.
        if (!listSelectCountCheck(getView(), evt, getSelectedRows())) {
            return;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // This gate applies to every operation on the list, not only the three keys. The cancel is
        // set, but the method goes on, so the generation checks below still run.
        if (!bakParamConfigService.getMovePoolStatus()) {
            //没有手动入池权限不能入池
            this.getView().showConfirm(
                    ResManager.loadKDString("\u672a\u5f00\u542f\u624b\u52a8\u5165\u6c60\u53c2\u6570\u8bbe\u7f6e\uff0c\u65e0\u6cd5\u67e5\u770b\u5f85\u5165\u6c60\u4eba\u5458\u6570\u636e\uff0c\u8bf7\u524d\u5f80\u540e\u5907\u5e72\u90e8\u914d\u7f6e-\u540e\u5907\u5448\u62a5\u53c2\u6570\u914d\u7f6e\u4e0b\uff0c\u5f00\u542f\u540e\u5907\u5e72\u90e8\u624b\u52a8\u5165\u6c60\u3002",
                            "TobeIntoPoolListPlugin_10", "sihc-soebs-formplugin"), MessageBoxOptions.OK,
                    new ConfirmCallBackListener("btnok", this));
            args.setCancel(true);
        }
        //检查生成操作状态是否为待生成
        if ("generation".equals(operateKey)) {
            List<Long> idList = new ArrayList<>(10);
            for (ListSelectedRow listSelectedDatum : args.getListSelectedData()) {
                // Primary keys are cast straight to Long, so this relies on the entity having Long
                // keys.
                idList.add((Long) listSelectedDatum.getPrimaryKeyValue());
            }
            List<String> errorMsg = new ArrayList<>(idList.size());
            // Status "0" is the only one that allows generation. If any selected row has it, flag
            // becomes true and the collected messages are dropped. For example, rows with statuses
            // 0 and 3 go on to the main-post check; rows with 3 and 5 produce two messages and a
            // cancel.
            DynamicObject[] dynamicObjects = tobeIntoPoolFileQueryService.queryByIds(idList);
            if (dynamicObjects != null && dynamicObjects.length > 0) {
                boolean flag = false;
                for (DynamicObject dynamicObject : dynamicObjects) {
                    if (HRStringUtils.equals(dynamicObject.getString("filestatus"), "0")) {
                        flag = true;
                    } else if (HRStringUtils.equals(dynamicObject.getString("filestatus"), "3")) {
                        errorMsg.add(
                                ResManager.loadKDString("%s\uff1a\u4ec5\u5bf9\u6863\u6848\u72b6\u6001\u4e3a\u5f85\u751f\u6210\u7684\u6570\u636e\u5141\u8bb8\u751f\u6210\u540e\u5907\u5e72\u90e8\u6863\u6848\u3002", "TobeIntoPoolListPlugin_15", "sihc-soebs-formplugin",
                                        dynamicObject.getDynamicObject("employee").get("person.name")));
                    } else {
                        errorMsg.add(ResManager.loadKDString("%s\uff1a\u6240\u9009\u4eba\u5458\u5df2\u751f\u6210\u540e\u5907\u5e72\u90e8\u6863\u6848\uff0c\u65e0\u9700\u518d\u751f\u6210\u3002", "TobeIntoPoolListPlugin_13", "sihc-soebs-formplugin",
                                dynamicObject.getDynamicObject("employee").get("person.name")));
                    }
                }
                if (!flag) {
                    if (errorMsg.size() == 1) {
                        getView().showTipNotification(errorMsg.get(0).substring(errorMsg.get(0).indexOf("\uff1a") + 1));
                    } else {
                        // With several failures, the title is formatted with the selected count,
                        // zero successes and the selected count as failures. The messages then
                        // appear in a modal bos_operationresult form.
                        String titleMsg = String.format(
                                ResManager.loadKDString("\u5171%s\u4eba\u5458\uff0c\u6210\u529f\u751f\u6210\u540e\u5907\u5e72\u90e8%s\u4eba\uff0c\u5931\u8d25%s\u4eba\u3002", "TobeIntoPoolListPlugin_14", "sihc-soebs-formplugin"),
                                idList.size(), 0, idList.size());
                        FormShowParameter bosOperationResultFormShowParam = new FormShowParameter();
                        bosOperationResultFormShowParam.setFormId("bos_operationresult");
                        bosOperationResultFormShowParam.setShowTitle(false);
                        bosOperationResultFormShowParam.setCustomParam("title", titleMsg);
                        bosOperationResultFormShowParam.setCustomParam("errorMsg", errorMsg);
                        bosOperationResultFormShowParam.getOpenStyle().setShowType(ShowType.Modal);
                        getView().showForm(bosOperationResultFormShowParam);
                    }
                    args.setCancel(true);
                } else {
                    // A detected main-post change cancels this run; the operation resumes only
                    // when confirmCallBack calls it again after Yes.
                    boolean showConfirm = showConfirm(operate);
                    if (showConfirm) {
                        args.setCancel(true);
                    }
                }
            }
        }
    }

    /**
     * 检查人员的主任职信息是否有变化
     * @param operate 操作按钮
     * @return 是否变化
     */
    private boolean showConfirm(AbstractOperate operate) {
        String result = getPageCache().get(CONFIRM_CALL_BACK_REMOVE_RESULT);
        if (result != null && "1".equals(result)) {
            getPageCache().put(CONFIRM_CALL_BACK_REMOVE_RESULT, "0");
            return false;
        }
        // Arrays.toString turns the key array into text such as [1, 2], which is then parsed as a
        // JSON array of Longs.
        List<Long> listLong = JSONArray.parseArray(Arrays.toString(getSelectedRows().getPrimaryKeyValues()), Long.class);
        DynamicObject[] dynamicObjects = tobeIntoPoolFileQueryService.queryByIds(listLong);
        List<Object> employees = new ArrayList<>(dynamicObjects.length);
        Arrays.stream(dynamicObjects)
                .forEach(dynamicObject -> employees.add(dynamicObject.getLong("employee.id")));
        DynamicObject[] empposRels = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(employees);
        Map<Long, Long> collect = Arrays.stream(empposRels)
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee.id"),
                        dynamicObject -> dynamicObject.getLong("depemp.id"), (k1, k2) -> k1));
        boolean empposRelsIsChg = Arrays.stream(dynamicObjects).anyMatch(dynamicObject -> {
            boolean chg = false;
            Long newDepempId = collect.get(dynamicObject.getLong("employee.id"));
            if(newDepempId != null){
                chg = newDepempId.compareTo(dynamicObject.getLong("depemp.id")) != 0;
            }
            return chg;
        });
        if (empposRelsIsChg) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("generation", this);
            // 把dynamicObjects缓存到页面缓存里面
            String generation = SerializationUtils.serializeToBase64(Arrays.asList(dynamicObjects));
            getView().getPageCache().put("generation", generation);
            if ("generation".equals(operate.getOperateKey())) {
                getView().showConfirm(ResManager.loadKDString("\u4eba\u5458\u4e3b\u4efb\u804c\u4fe1\u606f\u53d1\u751f\u53d8\u5316\uff0c\u5c06\u6309\u6700\u65b0\u4fe1\u606f\u751f\u6210\u540e\u5907\u5e72\u90e8\u6863\u6848\uff0c\u662f\u5426\u7ee7\u7eed\u64cd\u4f5c\uff1f", "TobeIntoPoolListPlugin_2", "sihc-soebs-formplugin"),
                        MessageBoxOptions.OKCancel, confirmCallBackListener);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        OperationResult result = args.getOperationResult();
        if (result == null) {
            return;
        }
        List<Object> successPkIds = result.getSuccessPkIds();
        // Any successful key marks the whole result successful and clears all error and validation
        // info, so a partial success follows the success path below.
        if (successPkIds != null && successPkIds.size() > 0) {
            result.setSuccess(true);
            result.setAllErrorInfo(Collections.emptyList());
            result.setValidateResult(new ValidateResultCollection());
        }
        // buildParameter acts only on the attachment operation, so it is harmless for other keys.
        if (successPkIds != null && result.isSuccess()) {
            //附件操作打开附件界面
            buildParameter(args);
        }
        // On failure, messages are first rewritten with person names. Enter and generation then
        // stop when nothing succeeded; enter with some successes hides the platform message before
        // opening its dialog.
        if (result != null && !result.isSuccess()) {
            handleOperationResult(result, getSelectedRows().getPrimaryKeyValues());
            if ("enter".equals(operate.getOperateKey())) {
                if (CollectionUtils.isEmpty(result.getSuccessPkIds())) {
                    return;
                }
                result.setShowMessage(false);
            } else if ("generation".equals(operate.getOperateKey()) && CollectionUtils.isEmpty(result.getSuccessPkIds())) {
                return;
            }
        }
        if (result != null) {
            FormShowParameter formShowParameter = new FormShowParameter();
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
            if ("enter".equals(operate.getOperateKey())) {
                // One selected row opens the single meeting-info form, and several open the multi
                // form. Both receive the succeeded ids joined by commas, and each uses its form id
                // as the close-callback id so closedCallBack refreshes the list.
                if (getSelectedRows().size() == 1) {
                    formShowParameter.setCustomParam("param_id", Joiner.on(",").join(successPkIds));
                    formShowParameter.setFormId("soebs_ptycmmteinfo_single");
                    CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_ptycmmteinfo_single");
                    formShowParameter.setCloseCallBack(closeCallBack);
                } else {
                    formShowParameter.setFormId("soebs_ptycmmteinfo_multi");
                    formShowParameter.setCustomParam("param_id", Joiner.on(",").join(successPkIds));
                    CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_ptycmmteinfo_multi");
                    formShowParameter.setCloseCallBack(closeCallBack);
                }
                getView().showForm(formShowParameter);
            } else if ("generation".equals(operate.getOperateKey())) {

                // 生成后备干部档案打开发起进程界面
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_createbakfile");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The creation form receives only the ids whose generation succeeded, not the
                // whole selection.
                showParameter.setCustomParam("idList", result.getSuccessPkIds());
                showParameter.setCloseCallBack(new CloseCallBack(this, "generation"));
                getView().showForm(showParameter);

            } else if ("stopinto".equals(operate.getOperateKey())) {
                // 停止入池操作打开原因填写页面
                List<Long> ids = JSONArray.parseArray(Arrays.toString(getSelectedRows().getPrimaryKeyValues()), Long.class);

                List<DynamicObject> files = tobeIntoPoolFileQueryService.queryAllPropertiesByIds(ids);

                // 筛选档案状态为待生成的数据
                List<DynamicObject> filteredFiles = files.stream()
                        .filter(file -> "0".equals(file.get("filestatus")))
                        .collect(Collectors.toList());
                // 把选中的id缓存在pagecache中
                getView().getPageCache().put("selectedIds", JSONArray.toJSONString(ids));
                if (filteredFiles.size() > 0) {
                    FormShowParameter showParameter = new FormShowParameter();
                    // 打开停止入池原因填写界面
                    showParameter.setFormId("soebs_stopintopool");
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    // 把idlist传给页面停止的数据需要在停止入池原因填写界面展示
                    HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(1);
                    paramMap.put("ids", ids);
                    showParameter.setCustomParams(paramMap);

                    CloseCallBack callBack = new CloseCallBack(this, "stopinto");
                    showParameter.setCloseCallBack(callBack);
                    getView().showForm(showParameter);
                }
            }
        }
    }

    /**
     * 构造附件点击时候的参数
     *
     * @param args AfterDoOperationEventArgs
     */
    public void buildParameter(AfterDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("attachment".equals(operateKey)) {
            List<Long> ids = JSONArray.parseArray(Arrays.toString(getSelectedRows().getPrimaryKeyValues()), Long.class);
            if (!ids.isEmpty() && ids.size() > 0) {
                attachmentService.showAttParameter(getView(), ids.get(0), "1");
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // Closing any of the four follow-up dialogs refreshes the list so updated statuses show;
        // other close actions are passed to the superclass only.
        if ("soebs_ptycmmteinfo_single".equals(actionId) || "soebs_ptycmmteinfo_multi".equals(actionId) || "stopinto".equals(actionId) || "generation".equals(actionId)) {
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        logger.info("confirmCallBack result:{},callBackId:{}", result, messageBoxClosedEvent.getCallBackId());
        // A Yes on the generation confirm sets the flag to "1" and runs generation again.
        // beforeDoOperation then reaches showConfirm, which sees the flag, resets it and lets the
        // operation proceed.
        if (MessageBoxResult.Yes.equals(result) && "generation".equals(messageBoxClosedEvent.getCallBackId())) {
            getPageCache().put(CONFIRM_CALL_BACK_REMOVE_RESULT, "1");
            getView().invokeOperation("generation");
        } else if (MessageBoxResult.Cancel.equals(result) && "btnok".equals(messageBoxClosedEvent.getCallBackId())) {
            logger.info("closing TobeIntoPoolList...");
            getView().close();
        }
    }

    /**
     * 拼接错误消息
     *
     * @param operationResult 操作结果
     * @param idArr 选中行id
     */
    public void handleOperationResult(OperationResult operationResult, Object[] idArr) {
        QFilter qFilter = new QFilter("id", "in", idArr);
        DynamicObject[] dynamicObjects =
                HRBaseServiceHelper.create("soebs_intopoolperson").query("fullname,fullnumber", qFilter.toArray());
        Map<Long, String> numberNameMap = NumberNameConvertUtils.getIdBllNoNameMap(dynamicObjects, "fullname", "fullnumber");
        if (idArr.length > 1) {
            for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                String message = operateInfo.getMessage();
                int colonIndex = message.indexOf("\uff1a");
                if (colonIndex < 0) {
                    continue;
                }
                String substring = message.substring(colonIndex);
                // The message's primary key is converted through its string form, so it must be
                // numeric or parseLong throws.
                String appendMsg = numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    operateInfo.setMessage(appendMsg + substring);
                }
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals("fullname", fieldName)) {
            // Cancelling the event suppresses the platform's default link handling; each branch
            // opens its own page for the focused row.
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            // 获取点击行id
            long fileId = (long) listView.getFocusRowPkId();
            try {

                // Any failure while loading or opening is logged and shown as a generic error
                // notification instead of propagating.
                DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
                showRelatedPage(dynamicObject);

            } catch (Exception esc) {
                logger.error("BackCadreFileListPlugin billListHyperLinkClick person_name es:", esc);
                this.getView().showErrorNotification(ResManager.loadKDString("\u7a0b\u5e8f\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "CadreFileListPlugin_4", "sihc-soebs-formplugin"));
            }
        } else if (HRStringUtils.equals("appform", fieldName)) {
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            // 获取点击行id
            long fileId = (long) listView.getFocusRowPkId();
            try {
                // 获取关联的后备干部呈报单
                DynamicObject tobeIntoPerson = hrBaseServiceHelper.loadDynamicObject(new QFilter("id", "=", fileId));
                String appFormId = tobeIntoPerson.getString("appformid");
                BillShowParameter formShowParameter = new BillShowParameter();
                formShowParameter.setFormId("soebs_reportappr");
                //表单的状态
                formShowParameter.setStatus(OperationStatus.VIEW);
                //Tab标题
                formShowParameter.setCaption(ResManager.loadKDString("\u540e\u5907\u5448\u62a5\u5355","TobeIntoPoolListPlugin_9","sihc-soebs-formplugin"));
                //形态弹窗
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

                formShowParameter.setPkId(appFormId);
                this.getView().showForm(formShowParameter);


            } catch (Exception esc) {
                logger.error("\u540e\u5907\u5448\u62a5\u5355\u6253\u5f00\u5931\u8d25", esc);
                // If the load or open fails, the error notification is formatted with the row's
                // id.
                this.getView().showErrorNotification(ResManager.loadKDString("%s\uff1a\u6570\u636e\u53d1\u751f\u53d8\u5316\uff0c\u5df2\u65e0\u6743\u9650\u64cd\u4f5c\u3002", "TobeIntoPoolListPlugin_11", "sihc-soebs-formplugin", fileId));
            }
        } else if (HRStringUtils.equals("attachment", fieldName)) {
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            long fileId = (long) listView.getFocusRowPkId();
            // Opens the attachment form for the clicked row, using the same type argument "1" as
            // the count query.
            ATTACHMENT_SERVICE.showAttParameter(listView, fileId, "1");
        }
    }

    /**
     * Opens the view form for one pool person in a new main tab. The caption is the full name
     * followed by a localized suffix, and the whole loaded object is passed as base64 under info
     * along with its primary key.
     */
    private void showRelatedPage(DynamicObject dynamicObject) {
        BaseShowParameter formShowParameter = new BaseShowParameter();
        //Tab形态弹窗
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("soebs_intopoolperson_view");
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCaption(dynamicObject.getString("fullname") + ResManager.loadKDString("\u7684\u5165\u6c60\u4fe1\u606f", "TobeIntoPoolListPlugin_8", "sihc-soebs-formplugin"));
        formShowParameter.setPkId(dynamicObject.getPkValue());
        formShowParameter.setCustomParam("info", SerializationUtils.serializeToBase64(dynamicObject));
        this.getView().showForm(formShowParameter);
    }
}
