// Stand-in of the platform's multi-basedata field (kd.bos.form.field) for running the plugins here: its property names the base entity of the registry.
package kd.bos.form.field;

import kd.bos.entity.property.MulBasedataProp;
import kd.bos.mvc.form.FormView;

public class MulBasedataEdit extends BasedataEdit {
    public MulBasedataProp getProperty() {
        return new MulBasedataProp(key, ((FormView) view).getForm().basedata.get(key));
    }
}
