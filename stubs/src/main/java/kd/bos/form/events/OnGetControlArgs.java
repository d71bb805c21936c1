// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.form.events;

import java.util.EventObject;

public class OnGetControlArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public OnGetControlArgs(Object source) {
        super(source);
    }
}
