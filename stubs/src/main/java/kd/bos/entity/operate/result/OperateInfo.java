// Stand-in of the platform (kd.bos) for running the plugins here: one row's message from an operation.
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {
    private Object pkValue;
    private String message;

    public OperateInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
