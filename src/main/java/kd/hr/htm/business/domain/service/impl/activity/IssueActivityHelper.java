/*
 * Shared checks and completion for issuing-type activities. issueCheck rejects a quit application
 * that is gone, has billstatus G or is terminated. finish marks the selected issue records and
 * their quit applications finished and completes each record's activity task. finish checks every
 * selected row before writing anything, so one unissued row stops the whole batch.
 */
package kd.hr.htm.business.domain.service.impl.activity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.application.IHtmToHrcsAppService;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;

/**
 * 开具类活动（离职证明、行政介绍信）共用的校验和办结
 */
public final class IssueActivityHelper {
    private IssueActivityHelper() {
    }

    /** 离职单据还能开具吗：驳回至待重新提交或已终止的不能，可以时为 null */
    public static String issueCheck(DynamicObject quitApply) {
        if (quitApply == null) {
            return ResManager.loadKDString("数据已不存在，可能被其他人删除了。", "IssueActivityHelper_0", "hr-htm-business");
        }
        // Checks run in order, so a deleted bill is reported before its status is read, and
        // billstatus G is reported before a terminated quit status.
        if ("G".equals(quitApply.getString("billstatus"))) {
            return ResManager.loadKDString("离职申请已被驳回至“待重新提交”阶段，不允许操作。", "IssueActivityHelper_1", "hr-htm-business");
        }
        if (QuitStatusEnum.TERMINATED.getStatus().equals(quitApply.getString("quitstatus"))) {
            return ResManager.loadKDString("离职流程已终止，不允许操作。", "IssueActivityHelper_2", "hr-htm-business");
        }
        return null;
    }

    /**
     * 办结选中的记录：须已开具（开具次数大于 0）；办结后记录和离职单据的状态为已完成，活动任务完成
     *
     * @param entity      记录的实体
     * @param statusField 记录与离职单据上的状态字段
     * @param notIssued   未开具时的提示
     */
    public static void finish(IFormView view, ListSelectedRowCollection rows, String entity, String statusField, String notIssued) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        List<DynamicObject> records = new ArrayList<>(rows.size());
        // The first pass only loads and checks: a missing record or an issuance count of zero
        // shows notIssued and returns with nothing saved.
        for (ListSelectedRow row : rows) {
            DynamicObject record = helper.queryOne("id,issuancetimes,quitapply,activityins", row.getPrimaryKeyValue());
            if (record == null || record.getInt("issuancetimes") == 0) {
                view.showErrorNotification(notIssued);
                return;
            }
            records.add(record);
        }
        // The second pass saves each record, then writes the same statusField on its quit
        // application, so that field must exist on both entities.
        for (DynamicObject record : records) {
            record.set(statusField, ActivityStatusEnum.FINISHED.getStatus());
            helper.saveOne(record);
            DynamicObject quitApply = QuitApplyHelper.getInstance().queryOne("id", record.getLong("quitapply.id"));
            quitApply.set(statusField, ActivityStatusEnum.FINISHED.getStatus());
            QuitApplyHelper.getInstance().saveOne(quitApply);
            DynamicObject activityIns = record.getDynamicObject("activityins");
            // The task is consented with an empty comment only when the instance exists and its
            // taskstatus can still be submitted; otherwise the record is finished without touching
            // the task.
            if (activityIns != null && IHtmToHrcsAppService.getInstance().canSubmitStatus(activityIns.getString("taskstatus"))) {
                IHtmToHrcsAppService.getInstance().consentTask(activityIns.getLong("id"), RequestContext.get().getCurrUserId(), "");
            }
        }
        view.showSuccessNotification(ResManager.loadKDString("办结成功", "IssueActivityHelper_3", "hr-htm-business"));
        // Only list views are refreshed after the success notice.
        if (view instanceof IListView) {
            ((IListView) view).refresh();
        }
    }
}
