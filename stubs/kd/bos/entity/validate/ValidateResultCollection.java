// Stand-in for the form platform's validation messages of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResultCollection {
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    /** Adds a message about a row, in a validator of its own. */
    public void addError(Object pkValue, String message, ErrorLevel level) {
        ValidateResult result = new ValidateResult();
        result.getAllErrorInfo().add(new OperateErrorInfo(pkValue, message, level));
        validateErrors.add(result);
    }

    /** The first message, or null. */
    public String getMessage() {
        return validateErrors.isEmpty() ? null : validateErrors.get(0).getAllErrorInfo().get(0).getMessage();
    }

    /** The rows with a message above warning level. */
    public HashSet<Object> getErrorPkIds() {
        HashSet<Object> pkIds = new HashSet<>();
        for (ValidateResult result : validateErrors) {
            for (OperateErrorInfo info : result.getAllErrorInfo()) {
                if (!ErrorLevel.Warning.name().equals(info.getErrorLevel())) {
                    pkIds.add(info.getPkValue());
                }
            }
        }
        return pkIds;
    }
}
