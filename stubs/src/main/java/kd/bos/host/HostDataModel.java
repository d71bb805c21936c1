// Stand-in host (kd.bos) for running the plugins here: the model every opened form gets.
package kd.bos.host;

import kd.bos.entity.datamodel.AbstractFormDataModel;

public class HostDataModel extends AbstractFormDataModel {
    public HostDataModel(FormRegistry.Form form) {
        super(form);
    }
}
