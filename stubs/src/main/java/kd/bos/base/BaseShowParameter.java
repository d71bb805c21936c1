// Stand-in of the platform (kd.bos) for running the plugins here: a base data's show parameter.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
    private static final long serialVersionUID = 1L;
    private boolean sendToClient = true;
    private boolean hasRight;

    public void setSendToClient(boolean sendToClient) {
        this.sendToClient = sendToClient;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }
}
