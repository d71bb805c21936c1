// Stand-in of the platform's bill plugin base (kd.bos) for running the plugins here.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
