// Stand-in of the platform (kd.bos) for running the plugins here: a field control.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.host.HostLog;

public class FieldEdit extends Control {

    public void setMustInput(boolean mustInput) {
        HostLog.add("must input: " + key + " = " + mustInput);
    }
}
