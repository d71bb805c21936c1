// Stand-in of the platform's base data plugin base (kd.bos) for running the plugins here.
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class AbstractBasePlugIn extends AbstractBillPlugIn {
}
