/*
 * Runs a two-step batch termination on a list of quit bills. Before the operation runs, the
 * selected rows are checked against the termination rule, and the outcome goes to one of three
 * subclass hooks; each hook decides whether to cancel. When the confirmation dialog closes, the
 * selection is checked again and only the bills that still pass are terminated. Both steps read
 * the selection from the list view, so the class keeps no fields. The Excel head and row builders
 * give subclasses the columns and rows for showing failing bills.
 */
package kd.hr.htm.business.application.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.common.utils.ObjectUtils;

/**
 * 离职单据列表批量操作：先校验选中的单据（不执行操作），按全部符合、部分符合、全部不符合交给子类处理，
 * 确认弹窗返回后对符合的单据执行操作。无状态，可共用。
 */
public abstract class BatchOpBaseFormService {

    /**
     * 操作执行前校验列表选中的单据，子类处理结果返回 true 时取消本次操作
     */
    public void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs args, String opKey, AbstractFormPlugin formPlugin) {
        FormOperate operate = (FormOperate) args.getSource();
        // The rows are only validated here; nothing changes until the dialog callback runs.
        OperationResult result = validate(selectedIds(formPlugin));
        // allRowsSize is the number of selected ids and failSize the number of bills with an
        // error; e.g. 5 selected with 2 failing goes to the some-fail hook with (5, 2).
        int allRowsSize = result.getBillCount();
        int failSize = result.getValidateResult().getErrorPkIds().size();
        boolean cancel;
        // This test comes first, so an empty selection (0 of 0 failing) reaches the all-success
        // hook.
        if (failSize == 0) {
            cancel = handleValidateResultForAllSuccess(result, operate, formPlugin);
        } else if (failSize == allRowsSize) {
            cancel = handleValidateResultForAllFail(result, operate, formPlugin);
        } else {
            cancel = handleValidateResultForSomeFail(result, operate, allRowsSize, failSize, formPlugin);
        }
        // Only a true from the hook cancels; false lets the platform operation continue.
        if (cancel) {
            args.setCancel(true);
        }
    }

    /**
     * 确认弹窗关闭：确认（isconfirm）时对符合的单据执行操作，记录弹窗填写的终止原因和说明，刷新列表
     */
    public void doOperationClosedCallBack(Object returnData, String actionId, AbstractFormPlugin formPlugin) {
        // The dialog must return a Map; any isconfirm value other than Boolean.TRUE, including a
        // missing key, returns here without refreshing.
        Map<?, ?> data = (Map<?, ?>) returnData;
        if (!Boolean.TRUE.equals(data.get("isconfirm"))) {
            return;
        }
        // Validation runs again instead of reusing the earlier result, so a bill whose state
        // changed while the dialog was open is left out.
        OperationResult result = validate(selectedIds(formPlugin));
        List<Long> fitIds = new ArrayList<>(result.getSuccessPkIds().size());
        result.getSuccessPkIds().forEach(id -> fitIds.add(ObjectUtils.getLongValOfObject(id)));
        if (!fitIds.isEmpty()) {
            // The reason may come back as a base-data object or already as its key; both are
            // reduced to the key.
            Object reason = data.get("terminationreason") instanceof DynamicObject
                ? ((DynamicObject) data.get("terminationreason")).getPkValue() : data.get("terminationreason");
            Object detail = data.get("terminationdetail");
            // A missing detail is passed as null, not as the text "null" that String.valueOf(null)
            // would give.
            Tuple<Boolean, String> termResult =
                IQuitApplyService.getInstance().handleTermination(fitIds, reason, detail == null ? null : String.valueOf(detail));
            // item1 false means the termination failed, and item2 holds the message shown to the
            // user.
            if (!termResult.item1) {
                formPlugin.getView().showErrorNotification(termResult.item2);
            } else {
                formPlugin.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "BatchOpBaseFormService_0",
                    "hr-htm-business"));
            }
        }
        ((IListView) formPlugin.getView()).refresh();
    }

    /** 操作成功后刷新列表 */
    public void refreshAfterDoOperation(AfterDoOperationEventArgs args, AbstractFormPlugin formPlugin) {
        ((IListView) formPlugin.getView()).refresh();
    }

    protected abstract boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin);

    protected abstract boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
        int allRowsSize, int failSize, AbstractFormPlugin formPlugin);

    protected abstract boolean handleValidateResultForAllFail(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin);

    /** 导出的列：单据编号、失败原因 */
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // The column keys billno and failreason match the map keys written by
        // createExcelExportData.
        List<HRExportHeadObject> head = new ArrayList<>(2);
        head.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编号", "BatchOpBaseFormService_1", "hr-htm-business")));
        head.add(new HRExportHeadObject("failreason", ResManager.loadKDString("失败原因", "BatchOpBaseFormService_2", "hr-htm-business")));
        return head;
    }

    /** 导出的行：不符合的单据及原因 */
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Each error or validate info becomes one row, and the bill number is fetched with a
        // separate query per row.
        for (IOperateInfo info : operationResult.getAllErrorOrValidateInfo()) {
            DynamicObject bill = QuitApplyHelper.getInstance().queryOne("billno", info.getPkValue());
            Map<String, Object> row = new HashMap<>(2);
            // When the bill can no longer be found, the row stays with a null bill number instead
            // of being dropped.
            row.put("billno", bill == null ? null : bill.getString("billno"));
            row.put("failreason", info.getMessage());
            rows.add(row);
        }
        return rows;
    }

    private static Object[] selectedIds(AbstractFormPlugin formPlugin) {
        return ((IListView) formPlugin.getView()).getSelectedRows().getPrimaryKeyValues();
    }

    /** 按离职单据的终止规则校验：符合的记为成功，不符合的记下原因 */
    private static OperationResult validate(Object[] ids) {
        OperationResult result = new OperationResult();
        // The bill count is the number of selected ids, even when an id matches no bill; such an
        // id counts as neither success nor failure.
        result.setBillCount(ids.length);
        List<Long> pkIds = new ArrayList<>(ids.length);
        for (Object id : ids) {
            pkIds.add(ObjectUtils.getLongValOfObject(id));
        }
        for (DynamicObject bill : QuitApplyHelper.getInstance().query("id,billno,billstatus,quitstatus", pkIds)) {
            // A null reason means the bill may be terminated; any other value is recorded as that
            // bill's error.
            String reason = IQuitApplyValidateService.getInstance().terminationValidate(bill);
            if (reason == null) {
                result.getSuccessPkIds().add(bill.getPkValue());
            } else {
                result.getValidateResult().addError(bill.getPkValue(), reason, ErrorLevel.Error);
            }
        }
        // success is true only when no bill failed, so an empty selection also counts as success.
        result.setSuccess(result.getValidateResult().getValidateErrors().isEmpty());
        return result;
    }
}
