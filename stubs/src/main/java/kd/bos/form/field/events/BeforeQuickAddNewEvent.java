// Stand-in of the platform's quick-add event (kd.bos.form.field.events) for running the plugins here: the show parameter of the form to be opened.
package kd.bos.form.field.events;

import kd.bos.form.FormShowParameter;
import kd.bos.host.CancelEvent;

public class BeforeQuickAddNewEvent extends CancelEvent {
    private static final long serialVersionUID = 1L;
    private final FormShowParameter showParameter;

    public BeforeQuickAddNewEvent(Object source, FormShowParameter showParameter) {
        super(source);
        this.showParameter = showParameter;
    }

    public FormShowParameter getShowParameter() {
        return showParameter;
    }
}
