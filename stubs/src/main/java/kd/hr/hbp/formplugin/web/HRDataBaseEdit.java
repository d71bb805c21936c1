// Stand-in of the HR library's base data edit plugin base for running the plugins here.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class HRDataBaseEdit extends AbstractBillPlugIn {
    public Object getModelVal(String key) {
        return getModel().getValue(key);
    }
}
