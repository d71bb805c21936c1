// Stand-in of the platform's combo field control (kd.bos) for running the plugins here: the choices set are logged.
package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.HostLog;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        HostLog.add("combo items: " + key + " " + items.stream()
                .map(i -> i.getValue() + "(" + (i.getCaption() == null ? "" : i.getCaption().getLocaleValue()) + ")")
                .collect(Collectors.toList()));
    }
}
