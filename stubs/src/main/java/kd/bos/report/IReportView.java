// Stand-in of the platform's report view (kd.bos.report) for running the plugins here.
package kd.bos.report;

import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
    void addCustomControls(String[] keys);
}
