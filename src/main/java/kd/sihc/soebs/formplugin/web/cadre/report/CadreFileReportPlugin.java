/*
 * Drives the cadre query report page by setting up its pickers, defaults, checks and query
 * parameters. At registration it wires F7, quick-add and click listeners onto the admin-org,
 * cadre-category and report fields, the filter grid and the plan-edit control. The admin-org
 * pickers in the form and in the filter grid both get the repository's default admin-org filter, a
 * serialized bizQFilterKey and the model's query date. Before each query, verifyQuery requires a
 * date and a plan, and beforeQuery packs the page id and the filter grid's chosen base-data ids
 * into the query's custom parameters. afterQuery then writes the result row count into a label.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.repository.CadreFileReportRepository;
import kd.sihc.soebs.business.domain.roster.ReportPlanDomainService;
import kd.sihc.soebs.common.enums.ReportTypeEnum;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soebs.formplugin.web.report.helper.CadreReportHelper;

/**
 * 干部查询：报表界面
 *
 */
public class CadreFileReportPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, BeforeFilterF7SelectListener, BeforeQuickAddNewListener {
    /**组织发展类别id*/
    private static final long CADRE_STRUCT_ID = 1040L;
    /**行政组织类别id*/
    private static final long ADMIN_STRUCT_ID = 1010L;
    /**
     * Key of the clickable control that opens the plan configuration drawer; it is registered in
     * registerListener and matched in beforeClick.
     */
    String KEY_REPORT_EDIT = "reportvectorap";
    private static final String OP_TYPE = "op_type";
    /**
     * Form id of the plan configuration page opened by beforeClick.
     */
    String KEY_REPORTPLANCONFIG = "soebs_reportplanconfig";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        //行政组织
        MulBasedataEdit adminOrg = this.getControl("adminorg");
        // The same plugin instance serves both beforeF7Select overloads: form fields arrive with a
        // BeforeF7SelectEvent and filter-grid fields with a BeforeFilterF7SelectEvent.
        // cadrecategory is registered too, but neither overload has a branch for it, so its picker
        // opens with unchanged filters.
        adminOrg.addBeforeF7SelectListener(this);
        //干部类别
        MulBasedataEdit cadreCateGory = this.getControl("cadrecategory");
        cadreCateGory.addBeforeF7SelectListener(this);
        //方案
        BasedataEdit report = this.getControl("report");
        report.addBeforeQuickAddNewListener(this);
        report.addBeforeF7SelectListener(this);

        //过滤条件grid
        FilterGrid filterGrid = this.getControl("filtergridap");
        filterGrid.addBeforeF7SelectListener(this);

        // Without this registration, beforeClick would not be called for the edit control.
        this.addClickListeners(KEY_REPORT_EDIT);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // Adds the query entity number, a permission item id and the parent F7 property key as
        // custom parameters before the form opens, so the opened page carries them.
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        formShowParameter.setCustomParam("customHREntityNumber","soebs_cadrefilereportquery");
        formShowParameter.setCustomParam("customHRPermItemId","47150e89000000ac");
        formShowParameter.setCustomParam("custom_parent_f7_prop","adminorg");
    }

    /**
     * 除组织、人员和任职信息列外，其余报表列均允许过滤
     */
    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        super.setSortAndFilter(allColumns);
        // Columns keep the sort settings from super; every column except manageorg.name, org.name,
        // person.name, person.number and job.information is made filterable.
        for (SortAndFilterEvent column : allColumns) {
            if (column.getColumnName().equals("manageorg.name") || column.getColumnName().equals("org.name")) {
                continue;
            }
            if (column.getColumnName().equals("person.name") || column.getColumnName().equals("person.number")) {
                continue;
            }
            if (column.getColumnName().equals("job.information")) {
                continue;
            }
            column.setFilter(true);
        }
    }

    /**
     * 字段F7选择前设置过滤条件和控件参数
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        // Filters added to this list go straight into the picker's list filter, so
        // addAdminOrgFilter acts on the lookup in place.
        List<QFilter> filters = showParameter.getListFilterParameter().getQFilters();
        if (HRStringUtils.equals(fieldKey, "adminorg")) {
            QFilter filter = addAdminOrgFilter(filters, "id");
            // bizQFilterKey is set only when the repository produced a filter that carries a
            // value; otherwise the picker gets just the list filter, if any.
            if (filter != null && filter.getValue() != null) {
                //根据字段获取bizQFilterKey
                QFilter numberFilter = CadreReportHelper.getStructFilter(filter);
                //万能F7控件：在UI侧设置bizQFilterKey
                showParameter.setCustomParam("bizQFilterKey", numberFilter.toSerializedString());
            }
            //查询日期
            Date date = this.getModel().getDataEntity().getDate("date");
            // Passes the current query date, which is null if the user cleared it.
            showParameter.setCustomParam("searchdate", date);

            //启用所有数据控制范围，并限定为行政组织类别
            showParameter.setCustomParam("struct_project_is_to_all_areas", Boolean.TRUE.toString());
            // Serialized as a one-element JSON list holding ADMIN_STRUCT_ID, which limits the
            // picker to the administrative structure while opening all areas.
            List<Long> ids = Collections.singletonList(ADMIN_STRUCT_ID);
            showParameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));

        } else if (HRStringUtils.equals(fieldKey, "report")) {
            // Limits the plan picker to plans of the cadre report type.
            filters.add(ReportPlanDomainService.getPlanFilter(ReportTypeEnum.CADRE.getType()));
        }
    }

    /**
     * 过滤表格字段F7选择前设置过滤条件和控件参数
     */
    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
        String fieldKey = evt.getFieldName();
        List<QFilter> filters = evt.getQfilters();
        // Uses a prefix match, so any grid field whose name starts with this path gets the
        // admin-org treatment.
        if (fieldKey.startsWith("hrpi_appointremoverel.adminorgvid")) {
            QFilter filter = addAdminOrgFilter(filters, "id");
            if (filter != null && filter.getValue() != null) {
                //根据字段获取bizQFilterKey
                QFilter numberFilter = CadreReportHelper.getStructFilter(filter);
                //万能F7控件：在UI侧设置bizQFilterKey
                evt.addCustomParam("bizQFilterKey", numberFilter.toSerializedString());
            }
            //查询日期
            Date date = this.getModel().getDataEntity().getDate("date");
            evt.addCustomParam("searchdate", date);
            //行政组织
            MulBasedataEdit adminorgEdit = this.getView().getControl("adminorg");
            //多选基础资料
            MulBasedataProp property = (MulBasedataProp) adminorgEdit.getProperty();
            //基础资料对应的实体Id
            evt.setRefEntityId(property.getBaseEntityId());

        }else if(fieldKey.startsWith("manageorg")){
            // Grid fields starting with manageorg use the cadre-development structure
            // (CADRE_STRUCT_ID) instead, without a date or bizQFilterKey.
            evt.addCustomParam("custom_parent_f7_prop","manageorg");
            evt.addCustomParam("struct_project_is_to_all_areas", Boolean.TRUE.toString());
            List<Long> ids = Collections.singletonList(CADRE_STRUCT_ID);
            evt.addCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    /**
     * 添加行政组织过滤条件
     */
    private QFilter addAdminOrgFilter(List<QFilter> filters, String fieldName) {
        // Starts from an id-not-null seed that the repository extends. If the repository returns
        // null, nothing is added and callers skip the bizQFilterKey step.
        QFilter filter = QFilter.isNotNull("id");
        filter = CadreFileReportRepository.addDefaultAdminOrgFilter(filter, fieldName);
        if (filter != null) {
            filters.add(filter);
        }
        return filter;
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(key, this.KEY_REPORT_EDIT)) {
            // Cancels the default click handling and opens the plan configuration drawer instead.
            evt.setCancel(true);
            DynamicObject report = (DynamicObject) this.getView().getModel().getValue("report");
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setCustomParam(OP_TYPE, "modify");
            // Inside this branch key is the edit control's key, so an id is always set: the
            // selected plan's id, or the default cadre plan's id when none is chosen.
            if (!"new".equals(key)) {
                if (report == null) {
                    // 如果没指定方案，则使用系统默认的方案
                    showParameter.setCustomParam("id", ReportPlanDomainService.getDefaultPlan(ReportTypeEnum.CADRE.getType()).get("id"));
                } else {
                    showParameter.setCustomParam("id", report.get("id"));
                }
            }
            showParameter.setCustomParam("type", ReportTypeEnum.CADRE.getType());
            showParameter.setFormId(KEY_REPORTPLANCONFIG);
            // Opens as a page drawer floating from the right, 1050px wide and full height, with no
            // placeholder.
            showParameter.getOpenStyle().setShowType(ShowType.PageDrawer);
            showParameter.getOpenStyle().setPlaceholder(false);
            StyleCss styleCss = new StyleCss();
            styleCss.setWidth("1050px");
            styleCss.setHeight("100%");
            showParameter.getOpenStyle().setInlineStyleCss(styleCss);
            showParameter.getOpenStyle().setFloatingDirection(FloatingDirection.RightCenter);
            showParameter.setHasRight(true);
            this.getView().showForm(showParameter);

        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IReportView view = this.getView();
        // Registers the report list as a custom control and binds the filter grid to the query
        // entity. The helper sets the grid's filterable fields before data binding.
        view.addCustomControls(new String[]{"reportlistap"});
        FilterGrid filterGrid = this.getControl("filtergridap");
        filterGrid.setEntityNumber("soebs_cadrefilereportquery");
        CadreReportHelper.setFilterFields("soebs_cadrefilereportquery",filterGrid);
        // Stores the cadre report type on this page's own show parameter.
        view.getFormShowParameter().setCustomParam("type", ReportTypeEnum.CADRE.getType());
    }

    public void afterBindData(EventObject e){
        // Defaults the query date to now in the current user's time zone, then sets the grid's
        // display fields. A default cadre plan is filled in only when none is set, so a plan
        // already chosen is kept.
        this.getModel().setValue("date", DateUtils.getUserTimeZoneNow(RequestContext.get().getCurrUserId()));
        FilterGrid filterGrid = this.getControl("filtergridap");
        CadreReportHelper.setDisplayFields("soebs_cadrefilereportquery",filterGrid);

        DynamicObject report = (DynamicObject) this.getView().getModel().getValue("report");
        if (report == null) {
        	this.getModel().setValue("report", ReportPlanDomainService.getDefaultPlan(ReportTypeEnum.CADRE.getType()));
        }

    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // Formats the count into the localized pattern; MessageFormat groups digits, so 25 gives
        // "共25条" and 1234 gives "共1,234条".
        int rowCount = CadreReportHelper.getRowCount(this.getControl("reportlistap"));
        Label label = this.getView().getControl("labelap");
        label.setText(MessageFormat.format(ResManager.loadKDString("共{0}条","CadreFileReportPlugin_3", "sihc-soebs-formplugin", new Object[0]), rowCount));
    }

    public Integer resetDataCount() {
        // Returns the same row count that afterQuery shows, read again from the report list.
        return CadreReportHelper.getRowCount(this.getControl("reportlistap"));
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        List<String> errorInfo = new ArrayList<>();
        if (filterInfo.getDate("date") == null) {
            errorInfo.add(ResManager.loadKDString("“查询日期”","CadreFileReportPlugin_0", "sihc-soebs-formplugin", new Object[0]));
        }

        // A plan id of 0 means no plan is selected.
        if (filterInfo.getLong("report") == 0) {
            errorInfo.add(ResManager.loadKDString("“显示方案”","CadreFileReportPlugin_1", "sihc-soebs-formplugin", new Object[0]));
        }
        // 如果返回错误信息不为空，则提示用户
        if (!errorInfo.isEmpty()) {
            // Joins the missing labels with "、". With both missing, the tip reads
            // "请按要求填写“查询日期”、“显示方案”。", and returning false stops the query.
            String errorMsg = String.join("、", errorInfo.toArray(new String[0]));
            this.getView().showTipNotification(String.format(ResManager.loadKDString("请按要求填写%s。","CadreFileReportPlugin_2", "sihc-soebs-formplugin", new Object[0]), errorMsg));
            return false;
        }

        // The super check runs only after both required items are present.
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        ReportList reportList = this.getControl("reportlistap");
        // Hides the report list's setting row before the query runs.
        reportList.setHasSettingRow(false);
        HashMap<String, Object> map = new HashMap<>(16);
        map.put("cadreFilePageId", this.getView().getPageId());

        FilterGrid filterGrid = this.getControl("filtergridap");
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        List<SimpleFilterRow> filterRow = filterCondition.getFilterRow();


        HashMap<String,Object> baseDataIdMap = new HashMap<>(16);
        // For each grid row with picked base data, every value goes through String.valueOf and
        // Long.parseLong, so 101 and "202" become [101, 202]. A non-numeric value throws
        // NumberFormatException, and a later row with the same field name replaces the earlier
        // list.
        for (SimpleFilterRow simpleFilterRow : filterRow) {
            List<FilterValue> baseDataIds = simpleFilterRow.getBaseDataIds();
            if(!CollectionUtils.isEmpty(baseDataIds)){
               List<Long> baseDataIdList =  baseDataIds.stream()
                       .map(filterValue -> Long.parseLong(String.valueOf(filterValue.getValue())))
                       .collect(Collectors.toList());
               baseDataIdMap.put(simpleFilterRow.getFieldName(),baseDataIdList);
            }
        }
        // The page id and the id map travel together as the query's custom parameters under these
        // two keys.
        map.put("cadreFileCommonFilterBaseDataId",baseDataIdMap);
        //参数传递
        this.getQueryParam().setCustomParam(map);
    }

    @Override
    public void beforeQuickAddNew(BeforeQuickAddNewEvent beforeQuickAddNewEvent) {
        BaseShowParameter formShowParameter = (BaseShowParameter) beforeQuickAddNewEvent.getShowParameter();
        // Tags the quick-add plan form with the cadre report type, the same type used to filter
        // the plan picker.
        formShowParameter.setCustomParam("type", ReportTypeEnum.CADRE.getType());


    }
}
