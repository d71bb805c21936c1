// Stand-in of the platform's bill view (kd.bos) for running the plugins here: the view of a form of kind bill.
package kd.bos.mvc.bill;

import kd.bos.bill.IBillView;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormRegistry;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {

    public BillView(FormRegistry.Form form, FormShowParameter parameter, FormView parent) {
        super(form, parameter, parent);
    }
}
