/*
 * Serves the cadre file query list. It limits rows to current, enabled, initialized files whose
 * business status is "1", sorted by rule and then user sort numbers, and it sets defaults and
 * organization-project limits on the filter panel. Opening a person's file or CV needs the
 * record's status to be "1" and a match from the data permission service; otherwise the page opens
 * nothing. Transmit runs in three steps: a selection check before the operation, a modal that
 * receives the keys that succeeded, and a close callback that names the people in its messages,
 * reports the outcome and refreshes the list. Certificate checks through CERT_SERVICE run before
 * the bulk approval-form download, list export and CV viewing, and a failed check throws to stop
 * the action.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListColumnConfig;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.appedirecord.AppEdiRecordApplication;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataService;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.MultiViewConfigEnum;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.common.util.PageUtils;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

import org.apache.commons.collections4.CollectionUtils;

public class CadreFileListPlugin extends QueryListPlugin implements ItemClickListener, ListSelectCountCheck,
    ManageOrgCommonFilter, HRExportPlugin {
    private static final Log logger = LogFactory.getLog(CadreFileListPlugin.class);
    /**
     * Both CV services are fetched once per class and shared by every plugin instance. openCadreCV
     * uses the data service to rebuild a CV and the domain service to read it back.
     */
    private static final CadreCVDomainService cadreCVDomainService = ServiceFactory.getService(CadreCVDomainServiceImpl.class);
    private static final CadreCVDataService cadreCVDataService = ServiceFactory.getService(CadreCVDataService.class);

    private static final String MERGE_INITBATCH_TAG = "hric$subTaskInitBatchMap";
    private static final String INITBATCH_TAG = "initbatch";
    private static final String INIT_ENTITYNUMBER_DEPEMP = "hrpi_onboardempexp_init";
    private static final String INIT_ENTITYNUMBER_QUITDEPEMP = "hrpi_quitempexp_init";
    /**
     * Field key of the file's business status. A value of "1" counts as an active cadre in the
     * hyperlink and CV checks.
     */
    private static final String CADREFILESTATUS = "businessstatus";// 档案业务状态

    /**
     * isCadreFilefailure also substitutes this value when the file record cannot be loaded, so a
     * missing record and a stored "-1" are treated alike.
     */
    public static final String CADRE_FILE_FAILURE = "-1";//干部扣档状态

    /**
     * Export hook: the parent processing runs first, then the merged column's cells are trimmed.
     * Only the column whose caption key is "mergelistcolumnap" is touched, and only cells
     * containing the localized reminder text change.
     */
    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs beforeWriteDataEventArgs) {
        // 导出时去掉合并列中的处分期提醒文字
        HRExportPlugin.super.beforeWriteData(beforeWriteDataEventArgs);
        List<KeyValue> fieldCaptions = beforeWriteDataEventArgs.getFieldCaptions();
        int index;
        for (index = 0; index < fieldCaptions.size(); index++) {
            // Finds the position of the merged column among the captions. When it is found, every
            // data row is then read at that same position.
            if (HRStringUtils.equals(fieldCaptions.get(index).key, "mergelistcolumnap")) {
                break;
            }
        }
        // The loop ends with index equal to the caption count only when no caption matched, so
        // there is no merged column to clean and the rows stay untouched.
        if (index == fieldCaptions.size()) {
            return;
        }
        List<List<Object>> listDataRows = beforeWriteDataEventArgs.getListDataRows();
        for (List<Object> listDataRow : listDataRows) {
            // The row holds its cell for the merged column at the same index as its caption. A
            // null cell becomes the text "null", which lacks the reminder and is left as is.
            Object data = listDataRow.get(index);
            String value = String.valueOf(data);
            if (value
                .contains(
                    ResManager.loadKDString("查看处分期提醒", "CadreFileListPlugin_23", "sihc-soebs-formplugin", new Object[0]))) {
                String[] split =
                    value.split(ResManager.loadKDString("查看处分期提醒", "CadreFileListPlugin_23",
                        "sihc-soebs-formplugin", new Object[0]));
                // Keeps only the text before the first occurrence of the reminder. For example,
                // "Zhang Reminder" with "Reminder" as the localized text is written back as "Zhang
                // ".
                String name = split[0];
                listDataRow.set(index, name);

            }
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Changes to common filter columns are handed to filterManager, which this class gets from
        // the ManageOrgCommonFilter interface.
        filterManager(args);
    }

    @Override
    public void filterContainerBeforeF7Select(final BeforeFilterF7SelectEvent args) {
        // The parent's parameters are set first and the project restriction is added on top. The
        // name and id forms of each field are matched, so either lookup gets the same limit.
        super.filterContainerBeforeF7Select(args);
        final String fieldName = args.getFieldName();
        // 干部管理机构，干部档案默认使用管理机构名称和管理机构行政组织，限制只能选择属于组织发展项目内的组织
        if ("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)) {
            final Map<String, Object> customParams = args.getCustomParams();
            // 是否跨组织
            customParams.put("struct_project_is_to_all_areas", "true");
            // 组织结构项目id值
            final List<Long> ids = Collections.singletonList(1040L);
            // The single project id is sent as a JSON array string in the custom parameter the
            // lookup reads.
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
        if ("adminorg.name".equals(fieldName) || "adminorg.id".equals(fieldName)) {
            final Map<String, Object> customParams = args.getCustomParams();
            // 是否跨组织
            customParams.put("struct_project_is_to_all_areas", "true");
            // 组织结构项目id值 常规组织架构1010
            final List<Long> ids = Collections.singletonList(1010L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    /**
     * On every init, the management-org filter defaults to its first combo item when it has any.
     * The human-resource org filter is cleared only on the first init of the page.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
            String fieldName = commonFilterColumn.getFieldName();
            if (HRStringUtils.equals(fieldName, "manageorg.name")) {
                // The cast assumes the management-org name column is a common base-data filter
                // column, because combo items come only from that type.
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) commonFilterColumn).getComboItems();
                if (!CollectionUtils.isEmpty(comboItems)) {
                    commonFilterColumn.setDefaultValue(comboItems.get(0).getValue());
                }
            }
        }
        // The "first" page-cache flag holds "false" once the org filter has been cleared. Later
        // inits on the same page return here and keep what the user chose.
        String isFirst = this.getPageCache().get("first");
        if(isFirst != null && HRStringUtils.equals(isFirst, "false")){
            return;
        }
        List<FilterColumn> columnList = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : columnList) {
            String fieldName = filterColumn.getFieldName();
            if(HRStringUtils.equals(fieldName, "org.name")){
                // 设置人力组织默认值为空
                filterColumn.setDefaultValue("");
                // The flag is stored and the method returns at the first matching column, so the
                // clear runs only once per page.
                this.getPageCache().put("first", "false");
                return;
            }
        }
    }



    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The parent provider setup runs first, then the leftover data-permission project id is
        // removed from the view.
        super.beforeCreateListDataProvider(args);
        // 清除残留的数据权限组织结构项目id
        CleanHrDataPermStructProjectId.cleanDataPermStructProjectId(getView());
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent)  {
        super.setFilter(setFilterEvent);
        // Rows sort by rule sort number, then by user sort number, both ascending.
        setFilterEvent.setOrderBy("rulesortnum asc,usersortnum asc");
        List<QFilter> filter = getCustomFilter(getView());
        setFilterEvent.getQFilters().addAll(filter);
        //只查询在任的干部档案
        setFilterEvent.addCustomQFilter(new QFilter("businessstatus", "=", "1"));

    }

    /**
     * Builds a fresh list on each call with three equality filters: initstatus "2",
     * iscurrentversion "1" and datastatus "1". setFilter adds all of them to the query.
     */
    private List<QFilter> getCustomFilter(IFormView formView) {
        List<QFilter> qFilterList = new ArrayList<>();
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter dFilter = new QFilter("datastatus", "=", "1");
        qFilterList.add(new QFilter("initstatus", "=", "2"));
        qFilterList.add(qFilter);
        qFilterList.add(dFilter);
        return qFilterList;
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Only the person-name link is handled. Its default action is cancelled so that this
        // method decides whether the detail page opens.
        if (HRStringUtils.equals("person_name", fieldName)) {
            args.setCancel(true);
            // 查档时判断是否干部档案范围内人员
            IListView listView = (IListView) this.getView();
            // The focused row's primary key is unboxed to a long and used as the file id
            // throughout.
            long fileId = (Long) listView.getFocusRowPkId();

            String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
            DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
            // Only a record that loaded and has a status other than "1" is rejected here. A record
            // that cannot be found passes on to the permission check.
            if (Objects.nonNull(dynamicObject)
                    && !HRStringUtils.equals(dynamicObject.getString(CADREFILESTATUS), "1")) {
                getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileListPlugin_13",
                        "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            // The permission map is keyed by file id. A false entry for this id rejects the click
            // with the same message as an inactive status.
            Map<Long, Boolean> result = validateManageOrg(Lists.newArrayList(fileId));
            if (!result.get(fileId)) {
                getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileListPlugin_13",
                        "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            FormShowParameter pageFormShowParameter = new FormShowParameter();
            // The view configuration id is passed to the detail form and also used to read the
            // file type name for the tab caption.
            Long cnfId = MultiViewConfigEnum.CADREFILE.getId();
            pageFormShowParameter.setCustomParam("cnfId", cnfId);
            pageFormShowParameter.setCustomParam("fileId", fileId);
            pageFormShowParameter.setCustomParam("billFormId", billFormId);
            pageFormShowParameter.setCustomParam("isOnlyView", "false");
            pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            pageFormShowParameter.setFormId("soebs_cadrefiledetail");
            //标题
            HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_multiviewconfig");
            DynamicObject cnfDynamicObject = configHelper.queryOne("erfiletype.name", cnfId);
            String typeName = cnfDynamicObject.getString("erfiletype.name");
            HRBaseServiceHelper fileHelper = new HRBaseServiceHelper(billFormId);
            DynamicObject fileDynamicObject = fileHelper.queryOne("person.name", fileId);
            String name = fileDynamicObject.getString("person.name");
            // The caption joins the file type name and the person name through the localized
            // "{0}-{1}" pattern, for example "TypeName-PersonName".
            String caption =
                MessageFormat.format(ResManager.loadKDString("{0}-{1}", "CadreFileListPlugin_10",
                    "sihc-soebs-formplugin", new Object[0]), typeName, name);
            pageFormShowParameter.setCaption(caption);
            // The page id is the list's page id with the file id appended, for example "page" and
            // 123 give "page123", so each file gets its own page id.
            pageFormShowParameter.setPageId(getView().getPageId() + fileId);
            this.getView().showForm(pageFormShowParameter);
        }
    }

    /**
     * 校验数据权限
     */
    public static Map<Long, Boolean> validateManageOrg(List<Object> cadreFileIdList){
        // Calls the hrcs data permission service's matchDataRule with the current user, the
        // application id of "soecadm", the cadre file entity, a fixed permission item, an id "in"
        // filter over the given ids and an empty parameter map. Callers read the result as one
        // Boolean per file id. The method is static so other code can reuse it without a plugin
        // instance.
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        return HRMServiceHelper.invokeBizService(
            "hrmp", "hrcs",
            "IHRCSDataPermissionService", "matchDataRule",
            new Object[]{RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile", "47150e89000000ac",
                    new QFilter[]{new QFilter("id", "in", cadreFileIdList)}, Maps.newHashMapWithExpectedSize(1)});
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        /* 需要固定的列 */
        List<String> fixedColumnList = new ArrayList<>();
        fixedColumnList.add("person.headsculpture");  // 头像列
        fixedColumnList.add("person.name");           // 姓名列

        List<IListColumn> listColumns = args.getListColumns();
        // Collects the keys of the columns that exist, so getListColumn is called only for fixed
        // columns that are present in this list.
        List<String> collect = listColumns.stream().map(IListColumnConfig::getListFieldKey).collect(Collectors.toList());

        fixedColumnList.stream().filter(collect::contains)
                .forEach(column -> args.getListColumn(column).setFixed(true));
    }

    /**
     * Certificate service instance shared by every plugin instance. It is used by both verify
     * methods and by the count check after a transfer.
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = ServiceFactory
            .getService(SIHCCertApplicationServiceImpl.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Transmit has already run on the server. Its success keys decide whether the follow-up
        // form opens.
        if (HRStringUtils.equals(operateKey, "transmit")) {
            // 查询操作成功的单据
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            // The modal opens only when at least one row succeeded. The default message is hidden
            // so the transmit form can report instead. It receives the keys that succeeded.
            if (CollectionUtils.isNotEmpty(successPkIds)) {
                operationResult.setShowMessage(false);
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_cadrefile_transmit");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The successful keys go to the modal as an array. The callback action id matches
                // the form id, which closedCallBack tests to recognise this modal.
                showParameter.setCustomParam("cadreFileId", successPkIds.toArray());
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_cadrefile_transmit");
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            }
        }

        // Runs only after a successful approval operation. The rows come from the list's current
        // selection, not from the operation result.
        if (HRStringUtils.equals(operateKey, "donothing_approvals") && operationResult.isSuccess()) {
            HRBaseServiceHelper cadreFileHelper = new HRBaseServiceHelper("soebs_cadrefile");
            List<Map<String, Object>> personList = Lists.newArrayListWithExpectedSize(16);
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            Object[] pkIds = selectedRows.getPrimaryKeyValues();
            DynamicObject[] dynamicObjects = cadreFileHelper.loadDynamicObjectArray(pkIds);
            // verifyCert throws on a failed certificate check, so no edit records are saved and no
            // download starts.
            verifyCert(dynamicObjects, ResManager.loadKDString("导出任免审批表", "CadreFileListPlugin_21", "sihc-soebs-formplugin"));
            for (DynamicObject dynamicObject : dynamicObjects) {
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                // One map per selected file with its person id, employee id and resource "0". The
                // expected size of 16 is only a capacity hint.
                map.put("personid", dynamicObject.getLong("person.id"));
                map.put("employeeid", dynamicObject.getLong("employee.id"));
                map.put("resource", "0");
                personList.add(map);
            }
            /**
             * 构建批量导出任免审批表所需参数
             */
            List<Person> personObject = AppointEditorHelper.getPersonObject(personList);
            AppEdiRecordApplication appEdiRecordApplication = new AppEdiRecordApplication();
            // Edit records for every person are saved before the download URL is built, and the
            // same Person list feeds both steps.
            appEdiRecordApplication.batchSaveAppEdiRecordList(personObject);
            // 多人下载任免审批表
            String downLoadUrl = AppointEditorHelper.appointEditorUrl(personObject);
            this.getView().download(downLoadUrl);
        }

        if(operateKey.equals("viewcadrecv")){
            // Reached only if beforeDoOperation did not cancel the operation through
            // checkOutCadreCv.
            openCadreCV();
        }
    }

    private void verifyCert(DynamicObject[] dynamicObjects, String operateName) {
        // Gathers the person index id of each file. The certificate service checks these ids
        // together for the named operation.
        List<Long> pidList =
                Arrays.stream(dynamicObjects).map(dy -> dy.getLong("person.personindexid")).collect(Collectors.toList());
        CertResDTO<String> certResDTO =
                CERT_SERVICE.verifyCertByPid("358CTM781OMD", "soebs_cadrefile", pidList, operateName);
        logger.info("CadreFileListPlugin.verifyCert operate:{},result:{}", operateName, certResDTO);
        // A successful check with result WARNING or EXCEED shows the service message as a tip and
        // lets the action go on. A null response neither warns nor stops.
        if (certResDTO != null && certResDTO.getSuccess()) {
            String result = certResDTO.getResult();
            if (HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")) {
                this.getView().showTipNotification(certResDTO.getMessage());
            }
        }
        if (certResDTO != null && !certResDTO.getSuccess()) {
            // A failed check throws a business exception, which aborts the operation or callback
            // that called this method.
            throw new KDBizException(certResDTO.getMessage());
        }
    }

    private void verifyCertNoTip(DynamicObject[] dynamicObjects, String operateName) {
        // Same certificate check as verifyCert, but warnings are not shown. Only a failed result
        // throws.
        List<Long> pidList =
                Arrays.stream(dynamicObjects).map(dy -> dy.getLong("person.personindexid")).collect(Collectors.toList());
        CertResDTO<String> certResDTO =
                CERT_SERVICE.verifyCertByPid("358CTM781OMD", "soebs_cadrefile", pidList, operateName);
        logger.info("CadreFileListPlugin.verifyCert pid:{},operate:{},result", pidList, operateName, certResDTO);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            throw new KDBizException(certResDTO.getMessage());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Handles only the return from the transfer modal opened in afterDoOperation.
        if (HRStringUtils.equals(actionId, "soebs_cadrefile_transmit")) {
            OperationResult operationResult = (OperationResult) closedCallBackEvent.getReturnData();
            if (Objects.isNull(operationResult)) {
                // A modal closed without an operation result leaves the list as it is and skips
                // the refresh.
                return;
            }
            DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadrefile")
                    .loadDynamicObjectArray((Object[]) this.getSelectedRows().getPrimaryKeyValues());
            Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);
            int allSelectRows = this.getSelectedRows().size();
            //校验信息补充姓名信息
            if (allSelectRows > 1) {
                for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                    OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                    String message = operateInfo.getMessage();
                    // The primary key is parsed from its string form to match the Long keys of the
                    // name map.
                    String appendMsg = numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                    if (HRStringUtils.isNotEmpty(appendMsg)) {
                        operateInfo.setMessage(appendMsg + "：" + message);
                    }
                }
            }
            if (operationResult.isSuccess()) {
                this.getView().showSuccessNotification(ResManager.loadKDString("“转交档案”成功。",
                        "CadreFileListPlugin_3", "sihc-soebs-formplugin", new Object[0]));

                // After a successful transfer, the certificate count is checked. WARNING or EXCEED
                // shows a tip and no error is raised here.
                CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertCount("358CTM781OMD", "soebs_cadrefile");
                if(certResDTO != null){
                    String result = certResDTO.getResult();
                    if(HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")){
                        this.getView().showTipNotification(certResDTO.getMessage());
                    }
                }

            } else {
                // On failure, the full result with every error or validation message is shown
                // under the transfer title.
                this.getView().showOperationResult(operationResult,
                        ResManager.loadKDString("转交档案", "CadreFileListPlugin_2", "sihc-soebs-formplugin", new Object[0]));
            }
            // 刷新列表
            this.getView().invokeOperation("refresh");
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        if (HRStringUtils.equals(operate.getOperateKey(), "transmit")) {
            // Transmit's selection count is checked through the ListSelectCountCheck interface
            // before the operation runs.
            listSelectCountCheck(this.getView(), args, this.getSelectedRows());
        }
        if (HRStringUtils.equals(operate.getOperateKey(), "donothing_approvals")
                && args.getListSelectedData().size() > 100) {
            this.getView().showTipNotification(ResManager.loadKDString("最多可选择100条数据执行。",
                    "CadreFileListPlugin_14", "sihc-soebs-formplugin", new Object[0]));
            args.setCancel(true);
        }
        if (operate.getOperateKey().equals("viewcadrecv")) {
            // Cancels the CV view when the focused file is missing or in the failed state.
            checkOutCadreCv(args);
        }
        if (HRStringUtils.equals(operate.getOperateKey(), "export_from_list_hr")) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            Object[] primaryKeyValues;
            // 未勾选数据时按列表全部数据导出
            if (CollectionUtils.isEmpty(selectedRows)) {
                BillList list = (BillList) this.getControl("billlistap");
                // Fetches rows from index 0 up to the list's total count. An empty result returns
                // without a certificate check.
                QueryResult queryResult = list.queryBatchData(true, 0, list.queryBillDataCount());
                DynamicObjectCollection collection = queryResult.getCollection();
                if (kd.bos.orm.util.CollectionUtils.isEmpty(collection)) {
                    return;
                }
                // Takes each row's "id" as the primary key, which gives the same key type that the
                // selection path returns.
                primaryKeyValues = collection.stream().map(dy -> dy.getLong("id")).toArray();
            } else {
                primaryKeyValues = selectedRows.getPrimaryKeyValues();
            }
            if (ArrayUtils.isEmpty(primaryKeyValues)) {
                return;
            }
            logger.info("CadreFileListPlugin.export_from_list_hr pkCount:{},pk:{}",
                    primaryKeyValues.length, primaryKeyValues);
            String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);
            DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(primaryKeyValues);
            // The localized operation name is passed as the operation label, or an empty string
            // when the operation has none. A failed check throws and cancels the export.
            verifyCert(dynamicObjects,
                    operate.getOperateName() == null ? "" : operate.getOperateName().getLocaleValue());
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
    }

    private void checkOutCadreCv(BeforeDoOperationEventArgs args) {
        // Only the failed state, or a missing record, is stopped here. openCadreCV later applies
        // the stricter status "1" check.
        if (isCadreFilefailure()) {
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。",
                    "CadreFileListPlugin_13", "sihc-soebs-formplugin", new Object[0]));
        }
    }

    private void openCadreCV() {
        // Opens the focused row's CV. A certificate check comes first, then the status and
        // permission checks, then the CV is rebuilt and shown.
        IListView listView = (IListView) this.getView();
        Long fileId = (Long) listView.getFocusRowPkId();
        String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
        // The certificate check runs before the status checks, so a failed certificate throws
        // before any status or permission message can appear.
        verifyCertNoTip(new DynamicObject[]{dynamicObject}, ResManager.loadKDString("查看干部履历",
                "CadreFileListPlugin_22", "sihc-soebs-formplugin", new Object[0]));
        // A loaded file with a status other than "1" stops here with a message and no CV is built.
        if (Objects.nonNull(dynamicObject)
                && !HRStringUtils.equals(dynamicObject.getString(CADREFILESTATUS), "1")) {
            getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileListPlugin_13",
                    "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        Map<Long, Boolean> result = validateManageOrg(Lists.newArrayList(fileId));
        // The permission result for this file id must be true before the CV is rebuilt.
        if (!result.get(fileId)) {
            getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileListPlugin_13",
                    "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        // The CV is saved or updated from the file first, so the record read next reflects current
        // data. If none comes back, nothing opens.
        cadreCVDataService.saveOrUpdateCadreCV(fileId);
        DynamicObject cadreCVDy = cadreCVDomainService.getCadreCVByCadreFileId(fileId);
        if (cadreCVDy == null) {
            return;
        }
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setPkId(cadreCVDy.getLong("id"));
        baseShowParameter.setFormId("soebs_cadrecv");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The tab caption fills the localized "%s" pattern with the CV's full name. The CV opens
        // read-only in view status.
        baseShowParameter.setCaption(String.format(ResManager.loadKDString("干部履历-%s",
                "CadreFileListPlugin_17", "sihc-soebs-formplugin", new Object[0]), cadreCVDy.getString("fullname")));
        baseShowParameter.setStatus(OperationStatus.VIEW);
        // PageUtils derives the page id from the CV id, the app, the form and the root page id.
        baseShowParameter.setPageId(PageUtils.getPageId(cadreCVDy.getString("id"), "soebs", "soebs_cadrecv",
                this.getView().getFormShowParameter().getRootPageId()));
        this.getView().showForm(baseShowParameter);
    }

    /**
     * 当前焦点行的干部档案不存在时视为失效
     */
    private boolean isCadreFilefailure() {
        // The focused file is reloaded. A missing record falls back to "-1", so both a missing
        // file and a stored "-1" count as failed, and any other status passes.
        IListView listView = (IListView) this.getView();
        Long fileId = (Long) listView.getFocusRowPkId();
        String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
        DynamicObject cadreFileDy = hrBaseServiceHelper.queryOne(fileId);
        String businessstatus = Optional.ofNullable(cadreFileDy).map(dy -> dy.getString(CADREFILESTATUS))
                .orElse(CADRE_FILE_FAILURE);
        return CADRE_FILE_FAILURE.equals(businessstatus);
    }
}
