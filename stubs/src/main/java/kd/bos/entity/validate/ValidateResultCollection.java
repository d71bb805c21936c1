// Stand-in of the platform (kd.bos) for running the plugins here: validation messages of an operation, per validator.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

public class ValidateResultCollection {
    private final List<IOperateInfo> errors = new ArrayList<>();
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    /** The loose messages, then those of the validators. */
    public List<IOperateInfo> getAllErrorInfo() {
        List<IOperateInfo> all = new ArrayList<>(errors);
        validateErrors.forEach(v -> all.addAll(v.getAllErrorInfo()));
        return all;
    }

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }
}
