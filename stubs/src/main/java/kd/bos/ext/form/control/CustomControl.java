// Stand-in of the platform's custom control (kd.bos) for running the plugins here: the data a plugin sends to it is logged.
package kd.bos.ext.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.host.HostLog;

public class CustomControl extends Control {
    public void setData(Object data) {
        HostLog.add("data: " + key + " = " + (data instanceof Map ? new java.util.TreeMap<>((Map<?, ?>) data) : data));
    }
}
