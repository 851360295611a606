// Stand-in for the form platform's operation service: runs a form's operation on stored rows.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import standin.Operations;

public class OperationServiceImpl {
    public OperationResult localInvokeOperation(String operateKey, String formId, Object[] ids, OperateOption option) {
        return Operations.onRows(formId, operateKey, ids);
    }
}
