// Stand-in of the platform (kd.bos) for running the plugins here: one message of a validation.
package kd.bos.entity.operate.result;

public class OperateErrorInfo extends OperateInfo {

    public OperateErrorInfo(Object pkValue, String message) {
        super(pkValue, message);
    }
}
