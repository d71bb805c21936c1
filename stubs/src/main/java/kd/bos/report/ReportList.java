// Stand-in of the platform's report list control (kd.bos.report) for running the plugins here: its model is the report's query parameter.
package kd.bos.report;

import kd.bos.form.control.Control;
import kd.bos.mvc.report.ReportView;

public class ReportList extends Control {
    public void setHasSettingRow(boolean hasSettingRow) {
    }

    public AbstractReportListModel getReportModel() {
        return new AbstractReportListModel(((ReportView) view).getQueryParam());
    }
}
