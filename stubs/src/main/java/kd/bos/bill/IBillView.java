// Stand-in of the platform's bill view (kd.bos) for running the plugins here.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
}
