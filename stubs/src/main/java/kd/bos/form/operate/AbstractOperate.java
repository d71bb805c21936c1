// Stand-in of the platform (kd.bos) for running the plugins here: an operation as its events see it.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractOperate {
    private final String operateKey;
    private final OperateOption option;

    protected AbstractOperate(String operateKey, OperateOption option) {
        this.operateKey = operateKey;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return new LocaleString(operateKey);
    }

    /** The operation's permission item: here the operation key itself names it (rows of perm_userright / perm_datarule). */
    public String getPermissionItemId() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
