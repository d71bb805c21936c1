// Stand-in of the platform's report list model (kd.bos.report) for running the plugins here: it holds the report's query parameter.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;

public class AbstractReportListModel {
    private final ReportQueryParam reportQueryParam;

    public AbstractReportListModel(ReportQueryParam reportQueryParam) {
        this.reportQueryParam = reportQueryParam;
    }

    public ReportQueryParam getReportQueryParam() {
        return reportQueryParam;
    }
}
