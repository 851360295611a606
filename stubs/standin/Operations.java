// The stand-in's operations by plain type on stored rows: bill status rules, status set, rows stored.
package standin;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;

public final class Operations {
    private static final List<String> SUBMITTABLE = Arrays.asList("", "A", "G");

    private Operations() {
    }

    /** The bill status a plain type sets, or null when it sets none. */
    public static String targetStatus(String type) {
        switch (type) {
            case "submit":
                return "B";
            case "unsubmit":
                return "A";
            case "audit":
            case "submiteffect":
                return "C";
            default:
                return null;
        }
    }

    /** Why the plain type may not run on a bill in its status; null when it may. */
    public static String statusCheck(String type, DynamicObject row) {
        String status = row.getString("billstatus");
        status = status == null ? "" : status;
        if (("submit".equals(type) || "submiteffect".equals(type)) && !SUBMITTABLE.contains(status)) {
            return "单据状态不是暂存或待重新提交，不能提交。";
        }
        if ("unsubmit".equals(type) && !"B".equals(status)) {
            return "单据状态不是已提交，不能撤销。";
        }
        if ("audit".equals(type) && !"B".equals(status) && !"D".equals(status)) {
            return "单据状态不是已提交或审批中，不能审核。";
        }
        return null;
    }

    /** Runs an operation of a form on stored rows by their ids. */
    public static OperationResult onRows(String formId, String operateKey, Object[] ids) {
        Meta meta = Meta.of(formId);
        String type = meta == null ? null : meta.map("operations").get(operateKey);
        if (type == null) {
            throw new IllegalArgumentException("no operation " + operateKey + " on " + formId);
        }
        String entity = meta.entityId();
        OperationResult result = new OperationResult();
        result.setBillCount(ids.length);
        for (Object id : ids) {
            DynamicObject row = Store.load(entity, id);
            String error = row == null ? "数据不存在。" : statusCheck(type, row);
            if (error != null) {
                result.getValidateResult().addError(Store.toId(id), error, ErrorLevel.Error);
                continue;
            }
            if ("delete".equals(type)) {
                Store.delete(entity, id);
                Platform.say("deleted " + entity + " " + id);
            } else if (targetStatus(type) != null) {
                row.set("billstatus", targetStatus(type));
                Store.put(entity, row);
                Platform.say("stored " + entity + " " + row.getPkValue() + ", billstatus " + targetStatus(type));
            }
            result.getSuccessPkIds().add(row.getPkValue());
        }
        result.setSuccess(result.getValidateResult().getValidateErrors().isEmpty());
        if (!result.isSuccess()) {
            result.setMessage(result.getValidateResult().getMessage());
        }
        Platform.say("op " + operateKey + " on " + formId + " " + Arrays.toString(ids) + ": "
            + (result.isSuccess() ? "success" : "failed, " + result.getMessage()));
        return result;
    }
}
