// Stand-in of the platform's tab container (kd.bos) for running the plugins here.
package kd.bos.form.container;

import kd.bos.form.control.Control;
import kd.bos.host.HostLog;

public class Tab extends Control {
    public void activeTab(String tabKey) {
        HostLog.add("active tab: " + key + " = " + tabKey);
    }
}
