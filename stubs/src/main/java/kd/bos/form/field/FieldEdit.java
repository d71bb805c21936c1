// Stand-in of the platform (kd.bos) for running the plugins here: a field control; its property is the model's.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.host.HostLog;
import kd.bos.mvc.form.FormView;

public class FieldEdit extends Control {

    public void setVisible(String tag, boolean visible) {
        view.setVisible(visible, key);
    }

    public void setCaption(LocaleString caption) {
        HostLog.add("caption: " + key + " = " + caption.getLocaleValue());
    }

    public void setMustInput(boolean mustInput) {
        HostLog.add("must input: " + key + " = " + mustInput);
        ((FormView) view).setMustInput(key, mustInput);
    }

    public IDataEntityProperty getProperty() {
        return view.getModel().getDataEntityType().getAllFields().get(key);
    }
}
