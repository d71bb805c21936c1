// Stand-in of the platform's report list data plugin (kd.bos.entity.report) for running the plugins here.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {
    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }

    /** null: the report is queried in one go. */
    public DataSet queryBatchBy(ReportQueryParam param) {
        return null;
    }

    public abstract DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable;
}
