/*
 * Drives the cadre snapshot report form: it sets form defaults, narrows selection lists, checks
 * the query conditions and passes extra parameters to the report query. registerListener attaches
 * this plugin to the header fields, the display plan field and the filter grid, so both
 * beforeF7Select overloads and beforeQuickAddNew receive their events. The admin org selection
 * lists in the header and in the filter grid share addAdminOrgFilter and use the end date as the
 * snapshot point. On a query, verifyQuery runs first and can stop it; beforeQuery then collects
 * base data ids from the filter grid, and afterQuery writes the row count into a label.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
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
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateRangeEdit;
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
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.repository.CadreFileSnapReportRepository;
import kd.sihc.soebs.business.domain.roster.ReportPlanDomainService;
import kd.sihc.soebs.common.enums.ReportTypeEnum;
import kd.sihc.soebs.formplugin.web.report.helper.CadreReportHelper;

/**
 * @Description 干部快照报表
 */
public class CadreFileSnapReportPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener,
        BeforeFilterF7SelectListener, BeforeQuickAddNewListener {
    /**
     * Key of the vector control that opens the display plan settings drawer; onGetControl and
     * beforeClick both rely on this value.
     */
    String KEY_REPORT_EDIT = "reportvectorap";
    private static final String OP_TYPE = "op_type";
    /**
     * Form id opened by beforeClick to edit a display plan.
     */
    String KEY_REPORTPLANCONFIG = "soebs_reportplanconfig";

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);

        // Both header fields route to beforeF7Select; only "adminorg" has a branch there, so the
        // cadre category list opens without extra filters.
        MulBasedataEdit adminorg = this.getControl("adminorg");// 关联组织
        adminorg.addBeforeF7SelectListener(this);
        MulBasedataEdit cadreCateGory = this.getControl("cadrecategory");// 人员类别
        cadreCateGory.addBeforeF7SelectListener(this);

        // 监听显示方案的快速新增和F7选择事件
        BasedataEdit report = this.getControl("report");
        report.addBeforeQuickAddNewListener(this);
        report.addBeforeF7SelectListener(this);
        // Registering the filter grid here is what routes its selection events to the
        // BeforeFilterF7SelectEvent overload.
        final FilterGrid filterGrid = this.getControl("filtergridap");
        filterGrid.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(final PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // These custom params are set before the form opens so that the HR permission handling
        // sees the same entity as the report query.
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        // 传递具体业务场景的实体，与报表实体一致
        formShowParameter.setCustomParam("customHREntityNumber", "soebs_cadrefilesnapreportquery");
        // 业务场景对应的权限项
        formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
        formShowParameter.setCustomParam("custom_parent_f7_prop","adminorg");
    }

    /**
     * 设置列的过滤
     * 
     * @param allColumns
     */
    @Override
    public void setSortAndFilter(final List<SortAndFilterEvent> allColumns) {
        super.setSortAndFilter(allColumns);
        // Every column except the six named ones is made filterable; those six keep whatever the
        // superclass set.
        for (SortAndFilterEvent column : allColumns) {
            if (!column.getColumnName().equals("manageorg.name") && !column.getColumnName().equals("org.name")
                    && !column.getColumnName().equals("person.name")
                    && !column.getColumnName().equals("person.number")
                    && !column.getColumnName().equals("quittype.name")
                    && !column.getColumnName().equals("job.information")) {
                column.setFilter(true);
            }
        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
        // Filters added to this list change the records the selection list shows.
        List<QFilter> filters = showParameter.getListFilterParameter().getQFilters();
        // The default admin org filter is appended to the list; only when it carries a value is
        // the derived structure filter also serialized into "bizQFilterKey".
        if (HRStringUtils.equals(fieldKey, "adminorg")){
            QFilter filter = addAdminOrgFilter(filters,"id");
            if (filter != null && filter.getValue() != null){
                QFilter numberFilter = CadreReportHelper.getStructFilter(filter);
                showParameter.setCustomParam("bizQFilterKey", numberFilter.toSerializedString());
            }
            // 传查询结束日期作为行政单位构建组织关系的快照时间点
            Date date = this.getModel().getDataEntity().getDate("enddate");
            // If the end date is empty, this passes null as the snapshot date.
            showParameter.setCustomParam("searchdate",date);
            // 指定结构项目，并开启在其他地区可见
            showParameter.setCustomParam("struct_project_is_to_all_areas","true");
            List<Long> ids = Collections.singletonList(1010L);
            // The ids travel as a JSON string, since a custom param carries the whole list as one
            // value.
            showParameter.setCustomParam("struct_project_ids",SerializationUtils.toJsonString(ids));
        }else if (HRStringUtils.equals(fieldKey, "report")){
            // Limits the plan list to plans of the snapshot cadre type and orders it by creation
            // time.
            filters.add(ReportPlanDomainService.getPlanFilter(ReportTypeEnum.SNAPCADRE.getType()));
            showParameter.setCustomParam("type",ReportTypeEnum.SNAPCADRE.getType());
            showParameter.getListFilterParameter().setOrderBy("createtime");
        }
    }

    @Override
    public void beforeF7Select(final BeforeFilterF7SelectEvent evt) {
        String fieldName = evt.getFieldName();
        List<QFilter> filters = evt.getQfilters();
        // A prefix match, so any field whose name begins with this path gets the admin org
        // handling.
        if (fieldName.startsWith("soebs_rosterappremoverel.adminorgvid")) {
            QFilter filter = addAdminOrgFilter(filters,"id");
            if (filter != null && filter.getValue() != null){
                QFilter numberFilter = CadreReportHelper.getStructFilter(filter);
                evt.addCustomParam("bizQFilterKey", numberFilter.toSerializedString());
            }
            // 传查询结束日期作为行政单位构建组织关系的快照时间点
            Date date = this.getModel().getDataEntity().getDate("enddate");
            evt.addCustomParam("searchdate",date);
            MulBasedataEdit adminorgEdit = (MulBasedataEdit)this.getView().getControl("adminorg");
            MulBasedataProp property =  (MulBasedataProp)adminorgEdit.getProperty();
            // Points the grid field at the base data entity of the header "adminorg" field, so
            // both selections list the same records.
            evt.setRefEntityId(property.getBaseEntityId());
        }
    }

    /**
     * Starts from a condition that only requires a non-null id, then lets the repository add the
     * default admin org condition on fieldName. A null result is neither added to the list nor
     * dereferenced by callers, who check it and its value before use.
     */
    private QFilter addAdminOrgFilter(List<QFilter>filters,String fieldName) {
        QFilter filter = QFilter.isNotNull("id");
        filter = CadreFileSnapReportRepository.addDefaultAdminOrgFilter(filter,fieldName);
        if (filter != null){
            filters.add(filter);
        }
        return filter;
    }

    @Override
    public void onGetControl(final OnGetControlArgs args) {
        Vector vector = this.getControl(KEY_REPORT_EDIT);
        // Registered each time this runs, so beforeClick can catch clicks on the vector.
        vector.addClickListener(this);
    }

    /**
     * 显示方案设置
     * 
     * @param evt
     */
    @Override
    public void beforeClick(final BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // Cancelling the default click handling leaves this plugin to open the plan configuration
        // form itself.
        if (HRStringUtils.equals(key, KEY_REPORT_EDIT)) {
            evt.setCancel(true);
            DynamicObject report = (DynamicObject)this.getView().getModel().getValue("report");
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setCustomParam(OP_TYPE, "modify");
            // The key here always equals KEY_REPORT_EDIT, so this branch runs and an id is always
            // set: the selected plan's id, or the default snapshot plan's id when none is
            // selected.
            if (!"new".equals(key)) {
                if (report == null) {
                    showParameter.setCustomParam("id",
                        ReportPlanDomainService.getDefaultPlan(ReportTypeEnum.SNAPCADRE.getType()).get("id"));
                } else {
                    showParameter.setCustomParam("id", report.get("id"));
                }
            }
            showParameter.setFormId(KEY_REPORTPLANCONFIG);
            showParameter.setCustomParam("type", ReportTypeEnum.SNAPCADRE.getType());
            // Opens as a 1050px wide, full height drawer anchored on the right.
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
    public void beforeBindData(final EventObject evt) {
        super.beforeBindData(evt);
        IReportView view = this.getView();
        // Marks the report list as a custom control so it can be fetched through getControl.
        view.addCustomControls(new String[] {"reportlistap"});
        FilterGrid filterGrid = (FilterGrid)this.getControl("filtergridap");
        // The entity number is set before the filter fields so the fields come from the report
        // query entity.
        filterGrid.setEntityNumber("soebs_cadrefilesnapreportquery");
        CadreReportHelper.setFilterFields("soebs_cadrefilesnapreportquery", filterGrid);

        // Stores the report type on the form's own show parameter as well as on the forms it
        // opens.
        view.getFormShowParameter().setCustomParam("type", ReportTypeEnum.SNAPCADRE.getType());
    }

    @Override
    public void afterBindData(final EventObject evt) {
        // 默认查询期间
        DateRangeEdit dateRangeEdit = (DateRangeEdit)this.getControl("date");
        // 截止时间
        Date deadline = new Date();
        // 设置最大时间为截止时间
        dateRangeEdit.setMaxDate(deadline);
        
        String headdatestart = dateRangeEdit.getStartDateFieldKey();// 区间开始日期字段key
        String headdateend = dateRangeEdit.getEndDateFieldKey();// 区间截止日期字段key

        // Defaults the range to the current month so far; opened on the 17th, it runs from the 1st
        // to the 17th.
        this.getModel().setValue(headdatestart, HRDateTimeUtils.getFirstDayOfCurrentMonth());
        this.getModel().setValue(headdateend, new Date());
        // Refreshes the date range control so the values set on the model appear.
        this.getView().updateView("date");

        FilterGrid filterGrid = (FilterGrid)this.getControl("filtergridap");
        // Display fields are set here, after beforeBindData gave the filter grid its entity
        // number.
        CadreReportHelper.setDisplayFields("soebs_cadrefilesnapreportquery", filterGrid);

        DynamicObject report = (DynamicObject)this.getView().getModel().getValue("report");// 基础资料
        if (report == null) {
            ReportPlanDomainService.getDefaultPlan(ReportTypeEnum.SNAPCADRE.getType());
        }
    }

    /**
     * 查询前校验必填条件
     *
     * @param queryParam
     * @return
     */
    @Override
    public boolean verifyQuery(final ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        List<String> errorInfo = new ArrayList<>();
        // 查询日期
        if (filterInfo.getDate("begindate") == null || filterInfo.getDate("enddate") == null) {
            errorInfo.add(ResManager.loadKDString("“查询日期”","CadreFileReportPlugin_0","sihc-soebs-formplugin"));
        }
        // An id of zero means no display plan is selected.
        if (filterInfo.getLong("report") == 0L) {
            errorInfo.add(ResManager.loadKDString("“显示方案”","CadreFileReportPlugin_1","sihc-soebs-formplugin"));
        }

        if (!errorInfo.isEmpty()) {
            // Missing items are joined into a single tip, so with both missing the user sees one
            // message naming both, and the query does not run.
            String errorMsg = String.join("、", errorInfo.toArray(new String[0]));
            this.getView().showTipNotification(String.format(ResManager.loadKDString("请按要求填写%s。","CadreFileReportPlugin_2","sihc-soebs-formplugin"), errorMsg));
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeQuery(final ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        ReportList reportList = this.getControl("reportlistap");
        // Hides the report list's setting row for this query.
        reportList.setHasSettingRow(false);

        // The page id and the base data ids go to the query side through the query param's custom
        // map.
        Map<String, Object> map = new HashMap<String, Object>(16);
        map.put("cadreFilePageId", this.getView().getPageId());

        // 收集高级查询条件中选择的基础资料id
        FilterGrid filterGrid = this.getControl("filtergridap");
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        List<SimpleFilterRow> filterRow = filterCondition.getFilterRow();
        Map<String, Object> baseDataIdMap = new HashMap<String, Object>(16);
        // Only rows with selected base data are kept, keyed by field name; a row with values 101
        // and 102 maps its field to [101, 102]. Each value is parsed via String.valueOf, so a
        // non-numeric value throws NumberFormatException.
        for (SimpleFilterRow simpleFilterRow : filterRow) {
            List<FilterValue> baseDataIds = simpleFilterRow.getBaseDataIds();
            if (!CollectionUtils.isEmpty(baseDataIds)) {
                List<Long> baseDataIdList =
                    baseDataIds.stream().map(filterValue -> Long.parseLong(String.valueOf(filterValue.getValue())))
                        .collect(Collectors.toList());
                baseDataIdMap.put(simpleFilterRow.getFieldName(), baseDataIdList);
            }
        }
        map.put("cadreFileCommonFilterBaseDataId", baseDataIdMap);
        this.getQueryParam().setCustomParam(map);
    }

    @Override
    public void afterCreateNewData(final EventObject evt) {
        super.afterCreateNewData(evt);
        IDataModel dataModel = this.getModel();
        DynamicObject report = (DynamicObject)dataModel.getValue("report");
        // A new form with no plan gets the default snapshot plan, so verifyQuery passes the plan
        // check without user input.
        if (report == null) {
            dataModel.setValue("report", ReportPlanDomainService.getDefaultPlan(ReportTypeEnum.SNAPCADRE.getType()));
        }
    }

    /**
     * Gives the same count that afterQuery shows, taken from the current report list.
     */
    public Integer resetDataCount() {
        return CadreReportHelper.getRowCount((ReportList)this.getControl("reportlistap"));
    }

    /**
     * 更新底部条数
     * 
     * @param queryParam
     */
    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // The count comes from the report list after the superclass has finished the query, so it
        // matches the data now shown.
        int rowCount = CadreReportHelper.getRowCount((ReportList)this.getControl("reportlistap"));
        Label label = (Label)this.getView().getControl("labelap");
        label.setText(
            MessageFormat.format(ResManager.loadKDString("共{0}条","CadreFileReportPlugin_3","sihc-soebs-formplugin"), rowCount));
    }

    @Override
    public void beforeQuickAddNew(BeforeQuickAddNewEvent beforeQuickAddNewEvent) {
        FormShowParameter formShowParameter = beforeQuickAddNewEvent.getShowParameter();
        // Tags a quick-added plan with the snapshot cadre type, matching the type used to filter
        // the plan list.
        formShowParameter.setCustomParam("type", ReportTypeEnum.SNAPCADRE.getType());
    }
}
