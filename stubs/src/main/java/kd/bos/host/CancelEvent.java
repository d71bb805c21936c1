// Stand-in host (kd.bos) for running the plugins here: an event a plugin may cancel.
package kd.bos.host;

import java.util.EventObject;

public class CancelEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean cancel;

    public CancelEvent(Object source) {
        super(source == null ? "" : source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
