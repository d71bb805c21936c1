// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.form.control;

import kd.bos.host.HostLog;

public class Label extends Control {
    public void setText(String text) {
        HostLog.add("text: " + key + " = " + text);
    }
}
