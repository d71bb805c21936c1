// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.form.control.events;

import kd.bos.host.CancelEvent;

public class BeforeShowTipsEvent extends CancelEvent {
    private static final long serialVersionUID = 1L;

    public BeforeShowTipsEvent(Object source) {
        super(source);
    }
}
