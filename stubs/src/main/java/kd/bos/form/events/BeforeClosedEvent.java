// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.form.events;

import kd.bos.host.CancelEvent;
import kd.bos.host.HostLog;

public class BeforeClosedEvent extends CancelEvent {
    private static final long serialVersionUID = 1L;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public void setSkipNoField(boolean skipNoField) {
    }

    public void setCheckDataChange(boolean checkDataChange) {
        HostLog.add("check data change on close: " + checkDataChange);
    }
}
