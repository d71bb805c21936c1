/*
 * Event payload for the permission check that runs before the precheck operation: it carries the
 * running operation plus the entity, operation key and ids, which listeners may change.
 */
package kd.sihc.soebs.business.form.events;

import java.util.EventObject;

import kd.bos.form.operate.AbstractOperate;

/**
 * 权限校验前事件：插件指明按哪个实体的哪个操作、对哪些数据做权限校验
 */
public class BeforeCheckAuthorEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final AbstractOperate option;

    private String operationKey;

    private String entityNumber;

    private Object[] ids = new Object[0];

    /**
     * The operation key starts as that of the running operation and the entity as the one given,
     * while the ids start as an empty array.
     */
    public BeforeCheckAuthorEventArgs(Object source, AbstractOperate option, String entityNumber) {
        super(source);
        this.option = option;
        this.operationKey = option.getOperateKey();
        this.entityNumber = entityNumber;
    }

    /** 当前执行的操作 */
    public AbstractOperate getOption() {
        return option;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Object[] getIds() {
        return ids;
    }

    public void setIds(Object[] ids) {
        // Null becomes an empty array, so the check always receives an array; a non-null array is
        // stored as passed.
        this.ids = ids == null ? new Object[0] : ids;
    }
}
