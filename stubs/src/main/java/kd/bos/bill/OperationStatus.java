// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
