/*
 * Sends reminders in bulk for activity records passed in through the exportDataList custom
 * parameter, once the user confirms in this dialog. After a successful donothing_confirm
 * operation, it keeps the ids of rows marked legal. It then queries the matching certify,
 * interview or coop handle records that are still pending. Each record is reminded and flagged
 * with one shared timestamp, and the batch is saved through the repository of the same activity
 * type. Results appear as notifications on the parent view, the parent receives a form action, and
 * the dialog closes.
 */
package kd.hr.htm.formplugin.worktable;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.business.domain.repository.CertifyRepository;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;

/**
 * 描述： 多条提醒确认插件
 *
 */
public class MultRemindConfirmPlugin extends HRDataBaseEdit {

    /**
     * Key of the model field read as a Boolean; when it is true, records that were already
     * reminded are left out of the query.
     */
    private static final String EXCEPT = "except";
    /**
     * Fields loaded for each record; isremind and remindtime are included because they are set and
     * saved back.
     */
    private static final String SELECT_FIELDS = "id,remindtime,isremind,activityins.bindbizkey,activityins.handlers,activityins.bizbillid,activity";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A failed operation stops here, so no reminder is sent and the dialog stays open.
        if (!args.getOperationResult().isSuccess()) {
            return;
        }
        handleConfirm(args.getOperateKey());
    }

    /**
     * 处理确认按钮
     */
    private void handleConfirm(String operateKey) {
        if ("donothing_confirm".equals(operateKey)) {
            IFormView view = this.getView();
            // 获取传入的导出数据列表
            FormShowParameter formShowParameter = view.getFormShowParameter();
            List<JSONObject> exportDataObjectList = (List<JSONObject>) formShowParameter.getCustomParam("exportDataList");
            List<Long> ids = new ArrayList<>();
            // 获取导出列表id集合
            for (JSONObject exportData : exportDataObjectList) {
                // A row counts only when its islegal value equals the localized "yes" text, so the
                // data must carry that text in the same language as this check.
                if (ResManager.loadKDString("是", "MultRemindConfirmPlugin_0", "hr-htm-formplugin", new Object[0]).equals(exportData.get("islegal"))) {
                    ids.add(exportData.getLong("id"));
                }
            }
            // 执行批量发送提醒
            handleRemind(formShowParameter, ids);
            // 关闭窗口
            view.close();
        }
    }

    /**
     * 执行批量发送
     */
    private void handleRemind(FormShowParameter formShowParameter, List<Long> ids) {
        // 有符合条件的对象才往下执行
        if (ids.size() != 0) {
            // activity_type is looked up in TYPE_CACHE; the result picks both the status field and
            // the repository to query and update.
            String activityType = (String) formShowParameter.getCustomParam("activity_type");
            ActivityTypeEnum activityTypeEnum = ActivityTypeEnum.TYPE_CACHE.get(activityType);
            Boolean isExcept = (Boolean) this.getModel().getValue(EXCEPT);

            // 根据获取状态为待办的对象执行处理
            DynamicObject[] dys = getDysByType(activityTypeEnum, ids, isExcept);

            //处理目标界面
            IFormView view = this.getView();
            IFormView parentView = view.getParentView();
            // Every id can be filtered out by status or reminder flag; in that case only a tip is
            // shown and nothing is saved.
            if (dys.length < 1) {
                parentView.showTipNotification(ResManager.loadKDString("无符合条件的提醒对象。", "MultRemindConfirmPlugin_1", "hr-htm-formplugin", new Object[0]));
            } else {
                // 遍历执行发送提醒
                Date date = new Date();
                // All records share one timestamp taken before the loop. The flags are set in
                // memory and persisted only by updateDys afterward.
                Arrays.stream(dys).forEach(item -> {
                    // 执行发送提醒并记录提醒状态与时间
                    IActivityHandleService.getInstance().remind(activityTypeEnum, item);
                    item.set("isremind", Boolean.TRUE);
                    item.set("remindtime", date);
                });

                // 批量保存更新
                updateDys(activityTypeEnum, dys);

                int size = dys.length;
                // The message depends on the except flag. Example: with ids 10, 11 and 12, where
                // 11 was already reminded, and except on, size is 2 and the first message is
                // shown.
                String message = isExcept ?
                        MessageFormat.format(ResManager.loadKDString("排除已发送提醒的数据，并成功发送提醒（发送总条数：{0}）。", "MultRemindConfirmPlugin_2", "hr-htm-formplugin", new Object[0]), size)
                        : MessageFormat.format(ResManager.loadKDString("已成功发送提醒的条数：{0}。", "MultRemindConfirmPlugin_3", "hr-htm-formplugin", new Object[0]), size);

                // 用目标界面显示状态提示
                parentView.showSuccessNotification(message);
            }
            // 发送更新到主界面
            view.sendFormAction(parentView);
        }
    }

    /**
     * 根据业务类型获取数据
     */
    private DynamicObject[] getDysByType(ActivityTypeEnum activityTypeEnum, List<Long> ids, Boolean isExcept) {
        // The name of the status field depends on the activity type and comes from
        // getStatusNumber; only pending records pass.
        QFilter idFilter = new QFilter("id", QCP.in, ids);
        QFilter statusFilter = new QFilter(ActivityTypeEnum.getStatusNumber(activityTypeEnum.getType()), QCP.equals, ActivityStatusEnum.PENDING.getStatus());
        QFilter remindFilter = new QFilter("isremind", QCP.equals, Boolean.FALSE);

        QFilter[] filters;
        if (isExcept) {
            filters = new QFilter[]{idFilter, statusFilter, remindFilter};
        } else {
            filters = new QFilter[]{idFilter, statusFilter};
        }

        DynamicObject[] dys;
        // CERTIFY and INTERVIEW have their own repositories, and every other type uses the coop
        // handle repository. updateDys follows the same mapping, so records are saved through the
        // repository they were loaded from.
        switch (activityTypeEnum) {
            case CERTIFY:
                dys = CertifyRepository.getInstance().query(SELECT_FIELDS, filters);
                break;
            case INTERVIEW:
                dys = InterviewRepository.getInstance().query(SELECT_FIELDS, filters);
                break;
            default:
                dys = CoopHandleRepository.getInstance().query(SELECT_FIELDS, filters);
                break;
        }
        return dys;
    }

    /**
     * 根据业务类型进行保存
     */
    private void updateDys(ActivityTypeEnum activityTypeEnum, DynamicObject[] dys) {
        switch (activityTypeEnum) {
            case CERTIFY:
                CertifyRepository.getInstance().update(dys);
                break;
            case INTERVIEW:
                InterviewRepository.getInstance().update(dys);
                break;
            default:
                CoopHandleRepository.getInstance().update(dys);
                break;
        }
    }
}
