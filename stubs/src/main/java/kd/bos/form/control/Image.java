// Stand-in of the platform's image control (kd.bos) for running the plugins here.
package kd.bos.form.control;

import kd.bos.host.HostLog;

public class Image extends Control {
    public void setUrl(String url) {
        HostLog.add("image: " + key + " = " + url);
    }
}
