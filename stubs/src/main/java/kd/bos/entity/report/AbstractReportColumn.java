// Stand-in of the platform's report column (kd.bos.entity.report) for running the plugins here.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
    /** One line for the console. */
    public abstract String describe();
}
