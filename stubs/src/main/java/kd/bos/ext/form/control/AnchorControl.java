// Stand-in of the platform's anchor control (kd.bos) for running the plugins here: logs its items.
package kd.bos.ext.form.control;

import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;
import kd.bos.host.HostLog;

public class AnchorControl extends Control {

    public void addItems(List<AnchorItems> items) {
        HostLog.add("anchors: " + key + " " + items);
    }

    public void setHighlight(boolean highlight) {
        HostLog.add("anchor highlight: " + key + " = " + highlight);
    }
}
