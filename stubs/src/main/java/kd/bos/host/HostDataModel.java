// Stand-in host (kd.bos) for running the plugins here: the model every opened form gets.
package kd.bos.host;

import kd.bos.mvc.bill.BillModel;

public class HostDataModel extends BillModel {
    public HostDataModel(FormRegistry.Form form) {
        super(form);
    }
}
