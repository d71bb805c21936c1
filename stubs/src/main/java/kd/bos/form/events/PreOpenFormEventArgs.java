// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.form.events;

import kd.bos.form.FormShowParameter;
import kd.bos.host.CancelEvent;

public class PreOpenFormEventArgs extends CancelEvent {
    private static final long serialVersionUID = 1L;

    public PreOpenFormEventArgs(FormShowParameter source) {
        super(source);
    }

    public FormShowParameter getFormShowParameter() {
        return (FormShowParameter) getSource();
    }
}
