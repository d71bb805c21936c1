/*
 * Runs the list page for reserve cadre file records, shaping its filters, columns, cell text and
 * post-operation dialogs. A "param" JSON string in the page's custom parameters switches the list
 * into a mode that filters by creator and expiry-tip time range, removes the org filter columns
 * and hides the attachment column. After an operation runs, new opens an add form, remove opens an
 * exit flow for the rows that succeeded, and pre_expiration opens a put-off dialog. Attachment
 * counts are cached in the page cache under "number" by beforePackageData, which must run before
 * packageData reads them for each cell. Hyperlinks open a multi-view detail page, the attachment
 * dialog, or an existing exit application.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sdk.hr.hspm.common.ext.file.SideBarDataDTO;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.CardExtCommon;
import kd.sihc.soebs.business.cadre.file.MultiViewTempService;
import kd.sihc.soebs.business.cadre.file.PageRegConfigService;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakResearchDomainService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.formplugin.web.cadre.CleanHrDataPermStructProjectId;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

/**
 * 干部管理云-干部信息数据核心领域-后备干部档案-列表插件
 */
public class BakCadreListPlugin extends HRDynamicListBasePlugin implements ManageOrgFilter, ListSelectCountCheck {

    private static final Log logger = LogFactory.getLog(BakCadreListPlugin.class);


    /**
     * Shared by every instance; it supplies the per-record attachment counts and opens the
     * attachment dialog, always with the type code "2".
     */
    private static final AttachmentService ATTACHMENT_SERVICE = ServiceFactory.getService(AttachmentService.class);
    private final BakResearchDomainService bakResearchDomainService = ServiceFactory.getService(BakResearchDomainService.class);
    private final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);
    private final RemoveBakCadreFileService removeBakCadreFileService = ServiceFactory.getService(RemoveBakCadreFileService.class);
    /**
     * Page-cache key for the JSON map of record id to attachment count; beforePackageData writes
     * it for each page and packageData reads it for each attanum cell.
     */
    private static final String CACHE_KEY_NUMBER = "number";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The cast assumes the page was opened as a list.
        ListShowParameter formShowParameter = (ListShowParameter)args.getFormShowParameter();
        // 跳转页面时加上目标页面的appId
        formShowParameter.setAppId("soecadm");
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Overrides the base behaviour without calling super, so the org filter logic in
        // filterManager alone applies to filter columns.
        filterManager(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Only the managing-org selectors get these parameters: a string flag and a one-element id
        // list serialized as a JSON array.
        if ("manageorg.id".equals(fieldName) || "manageorg.name".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // In "param" mode the org number filters are removed so only the creator and time filter
        // from setFilter scopes the list; matches go into a separate list first because removing
        // inside forEach would modify the list being iterated.
        if (params.containsKey("param")) {
            List<FilterColumn> filterColumns = args.getCommonFilterColumns();
            List<FilterColumn> removeColumns =  new ArrayList<>(2);
            filterColumns.forEach(filterColumn -> {
                if ("manageorg.number".equals(filterColumn.getFieldName())
                    || "org.number".equals(filterColumn.getFieldName())) {
                    removeColumns.add(filterColumn);
                }
            });
            filterColumns.removeAll(removeColumns);
        }
        // This loop runs over the columns that remain, so in "param" mode neither branch matches.
        for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
            String fieldName = commonFilterColumn.getFieldName();
            if (HRStringUtils.equals(fieldName, "manageorg.number")) {
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn)commonFilterColumn).getComboItems();
                if (CollectionUtils.isEmpty(comboItems)) {
                    continue;
                }
                List<Long> orgIds = new ArrayList<>();
                if (org.apache.commons.collections4.CollectionUtils.isEmpty(comboItems)) {
                    continue;
                }
                for (ComboItem comboItem : comboItems) {
                    String value = comboItem.getValue();
                    // 组织
                    Long aLong = Long.valueOf(value);
                    orgIds.add(aLong);
                }
                List<DynamicObject> dynamicObjects = bakResearchDomainService.queryAdminOrgByIds(orgIds);
                // If no admin org matches the combo ids, the default is cleared; otherwise the id
                // of the first returned record becomes the default.
                if(HRObjectUtils.isEmpty(dynamicObjects)){
                    commonFilterColumn.setDefaultValue("");
                    continue;
                }
                commonFilterColumn.setDefaultValue(dynamicObjects.get(0).getString("id"));
            } else if (HRStringUtils.equals(fieldName, "org.number")) {
                // The org number filter always starts with no default.
                commonFilterColumn.setDefaultValue("");
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Runs after the base setup each time a list data provider is created, so the cleanup
        // applies to every load.
        CleanHrDataPermStructProjectId.cleanDataPermStructProjectId(getView());
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getOperationKey();
        // Because of the short-circuit, listSelectCountCheck is evaluated only for delhisversion,
        // remove and pre_expiration; for every other key the first operand is already true.
        if (!HRStringUtils.equals(itemKey, "delhisversion") && !HRStringUtils.equals(itemKey, "remove") && !HRStringUtils.equals(itemKey, "pre_expiration")
            || !listSelectCountCheck(getView(), evt, getSelectedRows())) {
            return;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        // Refreshes before the result is checked, so a delhisversion refresh happens even when the
        // result is null or failed.
        if ("delhisversion".equals(operate.getOperateKey())) {
            getView().invokeOperation("refresh");
        }
        // 操作返回的结果
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // A null result ends handling here, so the remove, viewcadrecv and pre_expiration branches
        // are skipped as well.
        if (result == null) {
            return;
        }

        if (result.isSuccess()) {
            // Successful refresh and modify return at once, which also skips the expiration
            // handling at the end.
            if ("refresh".equals(operate.getOperateKey()) || "modify".equals(operate.getOperateKey())) {
                return;
            }
            FormShowParameter formShowParameter = new FormShowParameter();
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            // Modal is only a default; the new branch below replaces it with a new main tab.
            Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
            // 后备干部-单人新增
            if ("new".equals(operate.getOperateKey())) {
                formShowParameter.setFormId("soebs_bakcadrefile");
                // The "tblnew" action id links this form to closedCallBack, which shows a success
                // notice when the form returns "1".
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "tblnew"));
                formShowParameter.setStatus(OperationStatus.ADDNEW);
                formShowParameter.setCaption(ResManager.loadKDString("新增后备干部档案", "BakCadreListPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                getView().showForm(formShowParameter);
            }
        }

        // 判断是否退出
        if ("remove".equals(operate.getOperateKey())) {
            // 退出操作存在部分成功部分不成功的情况，单独处理
            List<Object> successPkIds = result.getSuccessPkIds();
            // Remove can succeed for some rows only; if at least one succeeded, the result is
            // forced to success with errors and validation cleared, so with 3 rows selected and 2
            // removed the exit flow still opens for those 2 ids.
            if (successPkIds != null && successPkIds.size() > 0) {
                // 设置成成功
                result.setSuccess(true);
                // 清空错误信息
                result.setAllErrorInfo(Collections.emptyList());
                // 验证结果设置为空
                result.setValidateResult(new ValidateResultCollection());
            }
            if (result.isSuccess()){
                // A parameter setting picks between the approval flow and the direct dialog; both
                // receive only the successful ids and the same "1" argument.
                boolean rembakApprovalStatus = this.bakParamConfigService.getRembakApprovalStatus();
                if(rembakApprovalStatus){
                    this.removeBakCadreFileService.showRemoveBakApp(this.getView(), result.getSuccessPkIds(),"1");
                }else {
                    this.removeBakCadreFileService.showRemoveBakPop(this.getView(), result.getSuccessPkIds(),"1");
                }
            }
        } else if ("viewcadrecv".equals(operate.getOperateKey())) {
            if (result.isSuccess()) {
                // Uses the focused row rather than the selection, so only one record's
                // recommendations are shown.
                long bakCadreFileId = (long) this.getFocusRowPkId();
                BakCadreFileService.viewCadRecvHandler(this.getView(), bakCadreFileId);
            }
        }

        // 处理期满操作,出现未全部成功时的逻辑处理
        handleExpirationOperation(afterDoOperationEventArgs);
    }

    /**
     * 处理期满操作
     *
     * @param afterDoOperationEventArgs
     */
    private void handleExpirationOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Called for every operation that is not returned early, so the key check here limits the
        // work to pre_expiration.
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        if (HRStringUtils.equals(operateKey, "pre_expiration")) {
            // 按操作执行结果处理信息提示，细化错误信息
            if (result != null && !result.isSuccess()) {
                // Message refinement covers all selected rows, whether or not each one failed.
                handleOperationResult(result, getSelectedRows().getPrimaryKeyValues());
            }

            // A partial failure still reaches the dialog as long as at least one id succeeded.
            if (result == null || CollectionUtils.isEmpty(result.getSuccessPkIds())) {
                return;
            }
            // 不显示默认的执行结果提示
            result.setShowMessage(false);

            // The put-off form opens modal, and its result is not handled by a close callback.
            FormShowParameter formShowParameter = new FormShowParameter();
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
            formShowParameter.setFormId("soebs_putoffbakcadrefile");
            // The dialog receives only the ids in getSuccessPkIds. Each primary key is read as a
            // long.
            List<Long> bakCadreIds = new ArrayList<>(result.getSuccessPkIds().size());
            result.getSuccessPkIds().forEach(pkId -> bakCadreIds.add(Long.parseLong(String.valueOf(pkId))));
            // The dialog receives the ids as a List of Long under the "id" parameter.
            formShowParameter.setCustomParam("id", bakCadreIds);
            this.getView().showForm(formShowParameter);
        }

    }

    /**
     * 在列表点击新增的时候，调用到这个方法
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Writes a "fast" entry into the page cache each time new data is created from the list.
        this.getPageCache().put("fast", "fast");
    }

    /**
     * 有参数时按创建人、期满提示日期过滤，否则只显示业务状态为1的数据
     *
     * @param setFilterEvent
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        String param = (String) params.get("param");
        if (HRStringUtils.isNotEmpty(param)) {
            // The parameter is a JSON object string expected to contain creator, startTime and
            // endTime.
            Map<String, Object> paramMap = JSONObject.parseObject(param);
            Object creator = paramMap.get("creator");
            Object startTime = paramMap.get("startTime");
            Object endTime = paramMap.get("endTime");
            // The time part uses hyphens rather than colons, so a start value must look like
            // "yyyy-MM-dd 08-30-00"; colon-separated times fail to parse.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            try {
                Date start = simpleDateFormat.parse(startTime.toString());
                Date end = simpleDateFormat.parse(endTime.toString());
                // The range is half-open, exptipdate >= start and < end, and is combined with
                // fixed businessstatus "1", expstatus "2" and datastatus "1" conditions.
                QFilter creatorQFilter = new QFilter("exptipdate", ">=", start)
                    .and(new QFilter("exptipdate", "<", end))
                    .and(new QFilter("creator.id", "=", creator))
                    .and(new QFilter("businessstatus", "=", "1"))
                    .and(new QFilter("expstatus", "=", "2"))
                    .and(new QFilter("datastatus", "=", "1"));
                setFilterEvent.getQFilters().add(creatorQFilter);
            } catch (ParseException e) {
                // A malformed time string surfaces as an unchecked exception, and no filter is
                // added.
                throw new RuntimeException(e);
            }
        } else {
            // Outside "param" mode, the only extra condition is businessstatus "1".
            setFilterEvent.addCustomQFilter(new QFilter("businessstatus", "=", "1"));
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        String param = (String) params.get("param");
        IListColumn attanum = args.getListColumn("attanum");
        // Lists that have no attanum column keep their columns unchanged.
        if (Objects.isNull(attanum)) {
            return;
        }
        // Visibility uses ints: 0 hides the column in "param" mode, and 1 shows it otherwise.
        if (HRStringUtils.isNotEmpty(param)) {
            attanum.setVisible(0);
        } else {
            attanum.setVisible(1);
        }
    }

    private void handleOperationResult(OperationResult operationResult, Object[] idArr) {
        // 查询单据编号
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_bakcadrefile").loadDynamicObjectArray(idArr);
        // Map from record id to the text used as the message prefix.
        Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);
        // 只有多人才需要追加单据编号前缀
        if (idArr.length > 1) {
            List<IOperateInfo> errOrValInfoList = operationResult.getAllErrorOrValidateInfo();
            for (IOperateInfo iOperateInfo : errOrValInfoList) {
                OperateInfo error = (OperateInfo) iOperateInfo;
                String message = error.getMessage();
                // The primary key is converted through its string form so both Long and String
                // keys match the Long map key.
                String appendMsg = numberNameMap.get(Long.parseLong(String.valueOf(error.getPkValue())));
                // Messages whose record has no prefix text are left as they are.
                if (!HRStringUtils.isNotEmpty(appendMsg)) {
                    continue;
                }
                // A message "msg" for a record whose prefix text is "N1" becomes "N1：msg", using a
                // full-width colon.
                error.setMessage(appendMsg + "：" + message);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Every dialog close refreshes the list, whatever the action id.
        this.getView().invokeOperation("refresh");
        String key = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("tblnew", key)) {
            // The return data goes through String.valueOf, so both the string "1" and the integer
            // 1 trigger the notice.
            if (HRStringUtils.equals("1", String.valueOf(closedCallBackEvent.getReturnData()))) {
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "AddSingleBakCadrePlugin_0", "sihc-soebs-formplugin", new Object[0]));
            }
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Each handled field cancels the default hyperlink navigation before opening its own page.
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals("person_name", fieldName)) {
            args.setCancel(true);

            IListView listView = (IListView) this.getView();
            long fileId = (long) listView.getFocusRowPkId();
            String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
            // billFormId为soebs_bakselectlist时，需要将其修正为后备干部档案
            if (HRStringUtils.equals("soebs_bakselectlist", billFormId)){
                billFormId = "soebs_bakcadrefile";
            }
            // Any failure while loading or opening the page is logged and shown as a generic
            // error, so the list itself stays usable.
            try {
                // 获取干部档案信息
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
                DynamicObject dynamicObject = hrBaseServiceHelper.queryOne((Long) fileId);
                showRelatedPage(dynamicObject);
            } catch (Exception esc) {
                // 异常提示信息
                logger.error("BackCadreFileListPlugin billListHyperLinkClick person_name esc:", esc);
                this.getView().showErrorNotification(ResManager.loadKDString("程序异常，请联系管理员。", "CadreFileListPlugin_4", "sihc-soebs-formplugin", new Object[0]));
            }
        }

        if (HRStringUtils.equals("attanum", fieldName)) {
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            long fileId = (long) listView.getFocusRowPkId();
            // Opens the attachment dialog for the focused row with the same "2" type code used for
            // the counts.
            ATTACHMENT_SERVICE.showAttParameter(listView, fileId, "2");
        }

        // Opens the exit application linked to the focused file through its removebakappid field.
        if (HRStringUtils.equals("removebakapply", fieldName)) {
            args.setCancel(true);

            IListView listView = (IListView) this.getView();
            long fileId = (long) listView.getFocusRowPkId();
            String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
            DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
            long removebakappid = dynamicObject.getLong("removebakappid");

            HRBaseServiceHelper removebakapplyHelper = new HRBaseServiceHelper("soebs_removebakapply");
            DynamicObject removebakapply = removebakapplyHelper.queryOne(removebakappid);

            String billStatus = removebakapply.getString("billstatus");
            // In status "A" or "G", only the application's creator may open it; every other user
            // gets a tip and nothing opens.
            boolean ownStatus = "A".equals(billStatus) || "G".equals(billStatus);
            if (ownStatus && UserServiceHelper.getCurrentUserId() != removebakapply.getDynamicObject("creator").getLong("id")){
                this.getView().showTipNotification(ResManager.loadKDString("无后备干部退出申请的权限。", "BakCadreListPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            // 修改，打开后备干部退出申请的原有单据
            BillShowParameter billShowParameter = new BaseShowParameter();
            billShowParameter.setStatus(OperationStatus.EDIT);
            billShowParameter.setFormId("soebs_removebakapply");
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The page id joins this list's page id with the application id, so each application
            // gets its own page id.
            billShowParameter.setPageId(this.getView().getPageId()+removebakappid);
            billShowParameter.setPkId(removebakappid);
            this.getView().showForm(billShowParameter);
        }
    }

    /**
     * Builds the multi-view detail page for one file record from a stored view configuration and
     * opens it in a new main tab.
     */
    private void showRelatedPage(DynamicObject dy) {
        IFormView view = this.getView();
        // 干部管理云_多视图信息组配置
        Long cnfId = 1792954518825106432L;
        // 加载多视图配置
        String cnfStr = cacheJsonStr(cnfId);
        // The configuration comes back as a JSON string from cacheJsonStr and is parsed back into
        // a map here.
        Map<String, Object> infoGroupConfig = (Map<String, Object>) SerializationUtils.fromJsonString(cnfStr, Map.class);
        // An empty or missing configuration shows a generic error instead of opening the page.
        if (infoGroupConfig != null && infoGroupConfig.size() != 0) {
            // 加载成功
            List<Map<String, Object>> tabEntrys = (List<Map<String, Object>>) infoGroupConfig.get("tabentry");
            // 构建后备信息--后备信息线索页面
            LinkedHashMap<String, Object> backInfo = Maps.newLinkedHashMapWithExpectedSize(16);
            // A fixed "backup info" tab is inserted at index 0 ahead of the configured tabs, which
            // makes it the first tab unless later steps change the list.
            backInfo.put("dialogpagenumber", "soebs_bakcadreinfo_dg");
            backInfo.put("groupname", ResManager.loadKDString("后备信息", "CadreFileListPlugin_16", "sihc-soebs-formplugin", new Object[0]));
            backInfo.put("targetkey", "1000_S");
            backInfo.put("seq", "1");
            backInfo.put("pagenumber", "soebs_bakcadreinfo_dv");
            backInfo.put("mappingFormid", "soecs_bakcadreperiod");
            tabEntrys.add(0, backInfo);
            // 设置权限判断
            MultiViewTempService.getInstance().getInfoGroupAuthList(infoGroupConfig);
            FormShowParameter pageFormShowParameter = new FormShowParameter();
            // tabentry is read again after the authorization call, so currpage reflects the tab
            // list as that call leaves it.
            List<Map<String, Object>> tabEntryList = (List<Map<String, Object>>) infoGroupConfig.get("tabentry");
            List<Map<String, Object>> headEntryList = (List<Map<String, Object>>) infoGroupConfig.get("headentity");
            pageFormShowParameter.setCustomParam("tabentryparam", SerializationUtils.toJsonString(tabEntryList));
            pageFormShowParameter.setCustomParam("headentryparam", SerializationUtils.toJsonString(headEntryList));
            pageFormShowParameter.setCustomParam("cnfid", cnfId);
            // 默认第一个页面
            if (!CollectionUtils.isEmpty(tabEntryList)) {
                pageFormShowParameter.setCustomParam("currpage", tabEntryList.get(0).get("targetkey"));
            }

            // 页面需要得数据信息
            pageFormShowParameter.setCustomParam("erfileid", dy.getLong("id"));
            pageFormShowParameter.setCustomParam("erfiletype", infoGroupConfig.get("erfiletype"));
            pageFormShowParameter.setCustomParam("filetype", infoGroupConfig.get("filetype"));

            pageFormShowParameter.setCustomParam("preview", null);
            // 动态页面特有参数
            pageFormShowParameter.setCustomParam("type", "tabentry");
            // 不显示页面按钮等操作，只可查看
            pageFormShowParameter.setCustomParam("isOnlyView", "true");
            IListView listView = (IListView) this.getView();
            Long fileId = (Long) listView.getFocusRowPkId();
            pageFormShowParameter.setCustomParam("fileId", fileId);
            String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
            // billFormId为soebs_bakselectlist时，需要将其修正为后备干部档案
            if (HRStringUtils.equals("soebs_bakselectlist", billFormId)){
                // Rows reached through the selection list also pass isRemoveBakAPPr, and
                // billFormId is mapped to the file entity as in the hyperlink handler.
                pageFormShowParameter.setCustomParam("isRemoveBakAPPr", "true");
                billFormId = "soebs_bakcadrefile";
            }
            pageFormShowParameter.setCustomParam("billFormId", billFormId);
            // 通用参数
            setCommonCustomParam(pageFormShowParameter, view, dy);
            pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // 设置要跳的form
            pageFormShowParameter.setFormId("soebs_dynfilepage");

            String typeName = (String) infoGroupConfig.get("filetype");
            String name = dy.getString("person.name");
            // The caption pattern joins the two values with a dash, giving "typeName-name" with
            // the file type name first and the person's name second.
            String caption = MessageFormat.format(ResManager.loadKDString("{0}-{1}", "CadreFileListPlugin_10", "sihc-soebs-formplugin", new Object[0]), typeName, name);
            pageFormShowParameter.setCaption(caption);

            // The page id includes the record id, so each record opens under its own page id.
            pageFormShowParameter.setPageId(this.getView().getPageId() + dy.getString("id"));
            // 打开页面
            this.getView().showForm(pageFormShowParameter);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("程序异常，请联系管理员。", "CadreFileListPlugin_4", "sihc-soebs-formplugin", new Object[0]));
        }
    }

    // 从数据库加载多视图配置并转换为JSON字符串
    private String cacheJsonStr(Long cnfId) {

        // Loads the multi-view configuration record with the given id.
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_multiviewconfig");
        DynamicObject cnfDy = configHelper.loadDynamicObject(new QFilter("id", "=", cnfId));

        // 数据库查询信息组信息
        Map<String, Object> infoGroupConfig = new HashMap<>(16);

        // The number, name and file type name are copied straight from the record.
        infoGroupConfig.put("number", cnfDy.getString("number"));
        infoGroupConfig.put("name", cnfDy.getString("name"));
        infoGroupConfig.put("filetype", cnfDy.getString("erfiletype.name"));

        // 页签
        DynamicObjectCollection groupEntity = cnfDy.getDynamicObjectCollection("groupentity");
        if (!groupEntity.isEmpty()) {
            // Tab pages are parsed only when the group entries are not empty; with no groups the
            // map has no tab data from this step.
            PageRegConfigService.getInstance().parsePageRegConfigMainMap(infoGroupConfig, groupEntity, "pc");
        }

        // 头部
        parsePageRegConfigHeadMap(infoGroupConfig, cnfDy);
        // 修改时间
        infoGroupConfig.put("modifytime", cnfDy.getString("modifytime"));

        if (infoGroupConfig != null && infoGroupConfig.size() != 0) {
            // 封装页签和标题信息
            SideBarDataDTO sideBarDataDTO = new SideBarDataDTO(infoGroupConfig, this.getView().getFormShowParameter());
            // 通过扩展修改侧边栏配置
            new CardExtCommon().reSetSideBarData(sideBarDataDTO);
            // The JSON is taken from the DTO after the extension step, so any changes made there
            // reach showRelatedPage.
            String cacheStr = SerializationUtils.toJsonString(sideBarDataDTO.getInfoGroupConfig());
            return cacheStr;
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("获取多视图配置信息失败。", "CadreFileListPlugin_5", "sihc-soebs-formplugin", new Object[0]));
            logger.info("BackCadreFileListPlugin cacheJsonStr cacheJsonStrEmpty cnfId:{}", cnfId);
            return null;
        }

    }


    /**
     * 功能描述： 解析多视图配置的头部信息
     *
     * @param dbInfo        配置信息
     * @param cnfDy         多视图配置
     */
    private void parsePageRegConfigHeadMap(Map<String, Object> dbInfo, DynamicObject cnfDy) {
        // Produces one map per head row, in row order, and stores the list under "headentity".
        List<Map<String, Object>> list = new ArrayList<>();
        // 解析配置信息
        DynamicObjectCollection headEntity = cnfDy.getDynamicObjectCollection("headentity");
        // 获取信息项集合，遍历。
        for (DynamicObject head : headEntity) {
            // 单项信息
            Map<String, Object> headMap = new HashMap<>(16);
            // 字段集合
            DynamicObject dynamicObject = (DynamicObject) head.getDynamicObject("fieldname");
            // A row without a field reference still adds an empty map, so the list length always
            // equals the number of head rows.
            if (dynamicObject != null) {
                headMap.put("number", dynamicObject.getString("number"));
                headMap.put("name", dynamicObject.getString("name"));
                headMap.put("configurable", dynamicObject.getBoolean("configurable"));
                headMap.put("source", dynamicObject.getString("source.number"));
                headMap.put("istagshow", dynamicObject.getBoolean("istagshow"));
                // isedit and isaudit come from the head row itself, while the other values come
                // from the referenced field.
                headMap.put("isedit", head.getBoolean("headisedit"));
                headMap.put("isaudit", head.getBoolean("headisaudit"));
            }
            list.add(headMap);
        }
        dbInfo.put("headentity", list);
    }

    /**
     * Most values are copied from this list's own custom parameters; only person, employee and
     * depemp are read from the record.
     */
    public void setCommonCustomParam(FormShowParameter formShowParameter, IFormView view, DynamicObject dy) {
        // 干部状态
        formShowParameter.setCustomParam("businessstatus", view.getFormShowParameter().getCustomParam("businessstatus"));
        // 人员姓名
        formShowParameter.setCustomParam("name", view.getFormShowParameter().getCustomParam("name"));
        // 档案范围
        formShowParameter.setCustomParam("filetypenumber", view.getFormShowParameter().getCustomParam("filetypenumber"));
        // 当前管理组织
        formShowParameter.setCustomParam("adminorgid", view.getFormShowParameter().getCustomParam("adminorgid"));
        // 人员类别
        formShowParameter.setCustomParam("empentrel", view.getFormShowParameter().getCustomParam("empentrel"));

        // 全局唯一的人的id
        formShowParameter.setCustomParam("person", dy.getLong("person.id"));
        // 雇员
        formShowParameter.setCustomParam("employee", dy.getLong("employee.id"));
        // 任职岗位
        formShowParameter.setCustomParam("depemp", dy.getLong("depemp.id"));
        // 人员状态
        formShowParameter.setCustomParam("cmpemp", view.getFormShowParameter().getCustomParam("cmpemp"));
        // 任职经历
        formShowParameter.setCustomParam("empposrel", view.getFormShowParameter().getCustomParam("empposrel"));
    }

    /**
     * 在列表显示之前，将所需字段的数据放进页面缓存
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        // Runs once per page of list data, before packageData formats that page's cells.
        DynamicObjectCollection collection = e.getPageData();
        Map<Long, Long> map = new HashMap<>();
        //获取当前页数据的id
        List<String> backCadreIdList = collection.stream().map(dy -> dy.getString("id")).collect(Collectors.toList());
        // An empty page returns without writing, so any map cached for an earlier page stays in
        // the cache.
        if (backCadreIdList.isEmpty()) {
            return;
        }
        // Ids are sent as strings, but the returned map is keyed by Long.
        Map<Long, Long> attNumberMap = ATTACHMENT_SERVICE.getAttNumberMap(backCadreIdList, "2");
        for (DynamicObject dyn : collection) {
            Long id = (Long) dyn.get("id");
            // Records with no attachment entry get 0, so every row on the page has a value in the
            // cached map.
            Long attachmentNum = Optional.ofNullable(attNumberMap.get(id)).orElse(0L);
            map.put(id, attachmentNum);
        }
        // Serialized as JSON because the page cache stores strings.
        this.getPageCache().put(CACHE_KEY_NUMBER, JSONObject.toJSONString(map));
    }

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        // The event source is the column being formatted; only the attanum column is changed.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();

        if (HRStringUtils.equals(fieldKey, "attanum")) {
            String number = this.getPageCache().get(CACHE_KEY_NUMBER);
            // Without cached counts the cell keeps its original value.
            if (HRStringUtils.isEmpty(number)) {
                return;
            }
            // The TypeReference turns the JSON keys back into Long, so a cached {"101":2} maps
            // 101L to 2L and the lookup by long id works.
            Map<Long, Long> map = JSONObject.parseObject(number, new TypeReference<Map<Long, Long>>() { });
            DynamicObject rowData = (DynamicObject) event.getRowData();
            long id = rowData.getLong("id");
            // The count fills the %s in the resource text, so a row with 2 attachments shows the
            // template with 2 in place of %s.
            event.setFormatValue(ResManager.loadKDString("附件%s",
                "ResearcherDomainService_4", "sihc-soebs-business",
                new Object[]{map.get(id)}));
        }
    }

}
