// Stand-in of the platform's report view (kd.bos) for running the plugins here: the report host that runs a query with the form plugins' hooks and the list data plugin, and prints columns and rows.
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.host.FormRegistry;
import kd.bos.host.HostLog;
import kd.bos.host.Values;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView implements IReportView {
    private ReportQueryParam queryParam = new ReportQueryParam();

    public ReportView(FormRegistry.Form form, FormShowParameter parameter, FormView parent) {
        super(form, parameter, parent);
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    @Override
    public void addCustomControls(String[] keys) {
    }

    /** The filter grid of the form (the control typed FilterGrid in the registry). */
    public FilterGrid getFilterGrid() {
        return form.controls.entrySet().stream().filter(e -> "FilterGrid".equals(e.getValue())).findFirst()
                .map(e -> (FilterGrid) getControl(e.getKey())).orElseThrow(() -> new IllegalStateException("no filter grid"));
    }

    /**
     * A query: the filter from the header values and the filter grid's rows (head filters, properties in underscore form,
     * values as typed), verifyQuery, beforeQuery, getColumns, setSortAndFilter, queryBatchBy, query per batch, afterQuery.
     */
    public void query() throws Throwable {
        queryParam = new ReportQueryParam();
        FilterInfo filter = queryParam.getFilter();
        getModel().getDataEntity().values().forEach(filter::put);
        for (SimpleFilterRow row : getFilterGrid().getFilterGridState().getFilterCondition().getFilterRow()) {
            if (!row.getValue().isEmpty()) {
                List<Object> values = row.getValue().stream().map(FilterValue::getValue).collect(Collectors.toList());
                filter.getHeadFilters().add(new QFilter(row.getFieldName().replace('.', '_'), row.getCompareType(),
                        values.size() == 1 ? values.get(0) : values));
            }
        }
        List<AbstractReportFormPlugin> formPlugins = plugins.stream().filter(p -> p instanceof AbstractReportFormPlugin)
                .map(p -> (AbstractReportFormPlugin) p).collect(Collectors.toList());
        for (AbstractReportFormPlugin plugin : formPlugins) {
            if (!plugin.verifyQuery(queryParam)) {
                return;
            }
        }
        formPlugins.forEach(p -> p.beforeQuery(queryParam));
        AbstractReportListDataPlugin listPlugin = (AbstractReportListDataPlugin) Class.forName(form.query).getDeclaredConstructor().newInstance();
        listPlugin.setQueryParam(queryParam);
        List<ReportColumn> columns = new ArrayList<>();
        for (AbstractReportColumn column : listPlugin.getColumns(new ArrayList<>())) {
            HostLog.add("column: " + column.describe());
            columns.add((ReportColumn) column);
        }
        List<SortAndFilterEvent> sortAndFilter = columns.stream().map(c -> new SortAndFilterEvent(c.getFieldKey())).collect(Collectors.toList());
        formPlugins.forEach(p -> p.setSortAndFilter(sortAndFilter));
        HostLog.add("column filters: " + sortAndFilter.stream().filter(SortAndFilterEvent::isFilter)
                .map(SortAndFilterEvent::getColumnName).collect(Collectors.joining(", ")));
        DataSet ids = listPlugin.queryBatchBy(queryParam);
        ReportBatchQueryInfo batchInfo = (ReportBatchQueryInfo) queryParam.byBatchInfo();
        if (ids == null) {
            print(listPlugin.query(queryParam, null), columns);
        } else {
            List<Row> all = new ArrayList<>();
            ids.forEach(all::add);
            int perBatch = batchInfo.getCountPerBatch() == null ? Math.max(all.size(), 1) : batchInfo.getCountPerBatch();
            int from = 0;
            do {
                batchInfo.setCurrentBatchRows(new ArrayList<>(all.subList(from, Math.min(all.size(), from + perBatch))));
                print(listPlugin.query(queryParam, null), columns);
                from += perBatch;
            } while (from < all.size());
        }
        formPlugins.forEach(p -> p.afterQuery(queryParam));
    }

    /** One line a row: the shown columns' values. */
    private void print(DataSet dataSet, List<ReportColumn> columns) {
        int count = 0;
        for (Row row : dataSet) {
            StringBuilder sb = new StringBuilder();
            for (ReportColumn column : columns) {
                int index = dataSet.getRowMeta().getFieldIndex(column.getFieldKey());
                if (!column.isHide()) {
                    sb.append(sb.length() == 0 ? "" : " | ").append(column.getFieldKey()).append('=')
                            .append(index < 0 || row.get(index) == null ? "" : Values.format(row.get(index)));
                }
            }
            HostLog.add("row: " + sb);
            count++;
        }
        HostLog.add("batch: " + count + " rows");
    }
}
