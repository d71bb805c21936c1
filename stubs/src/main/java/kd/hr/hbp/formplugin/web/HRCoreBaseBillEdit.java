// Stand-in of the HR library's core bill edit plugin base for running the plugins here.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class HRCoreBaseBillEdit extends AbstractBillPlugIn {
}
