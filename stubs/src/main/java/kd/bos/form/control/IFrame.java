// Stand-in of the platform (kd.bos) for running the plugins here: an embedded page; the address it is given is logged.
package kd.bos.form.control;

import kd.bos.host.HostLog;

public class IFrame extends Control {
    public void setSrc(String src) {
        HostLog.add("iframe: " + key + " = " + src);
    }
}
