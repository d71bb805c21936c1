// Stand-in of the platform's bill model (kd.bos) for running the plugins here: the model with the context variables the platform sets while it rebuilds a bill (none in the host).
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.host.FormRegistry;

public class BillModel extends AbstractFormDataModel {
    private final Map<String, Object> contextVariables = new HashMap<>();

    public BillModel(FormRegistry.Form form) {
        super(form);
    }

    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }
}
