// Stand-in of the platform's date report column (kd.bos.entity.report) for running the plugins here.
package kd.bos.entity.report;

public class DateTimeReportColumn extends ReportColumn {
}
