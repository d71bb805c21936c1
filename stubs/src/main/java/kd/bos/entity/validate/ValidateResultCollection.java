// Stand-in of the platform (kd.bos) for running the plugins here: validation messages of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

public class ValidateResultCollection {
    private final List<IOperateInfo> errors = new ArrayList<>();

    public List<IOperateInfo> getAllErrorInfo() {
        return errors;
    }
}
