/*
 * Event payload in which a listener names the operation to run after a successful precheck; the
 * key stays null, meaning no follow-up, unless it is set.
 */
package kd.sihc.soebs.business.form.events;

import java.util.EventObject;

/**
 * 前后缀事件：预处理操作成功后接着执行的操作
 */
public class PreAfterDoOperationEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private String operationKey;

    public PreAfterDoOperationEventArgs(Object source) {
        super(source);
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }
}
