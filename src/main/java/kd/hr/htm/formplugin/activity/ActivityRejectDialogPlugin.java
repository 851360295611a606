/*
 * After a successful donothing_reject, reloads the selected activity instances through
 * IActivityHandleService and rejects them with the dialog's description. No reject is attempted,
 * and only a notification is shown, if any loaded row has task switch "3". If the dialog was not
 * opened from a detail page, results go to showOperateResult. From a detail page, success
 * refreshes the parent view and failure turns this operation's result into a failure with a
 * message.
 */
package kd.hr.htm.formplugin.activity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.common.enums.ActivityTypeEnum;

public class ActivityRejectDialogPlugin extends ActivityCommonDialogPlugin{

    private static final Log LOG = LogFactory.getLog(ActivityRejectDialogPlugin.class);
    /**
     * The status field name for the activity type is appended after the trailing comma.
     */
    private static final String REJECT_SELECT_FIELDS = "id,activityins,activityins.taskswitch,activity,quitapply.personnumber,finishdate,quitapply.name,";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Nothing runs unless the base operation reported success.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }

        String key = args.getOperateKey();
        if ("donothing_reject".equals(key)) {
            List<Long> ids = getIds();
            String activityType = getActivityType();
            Tuple<DynamicObject[], List<Long>> handles = IActivityHandleService.getInstance().getActivityIns(
                activityType,
                REJECT_SELECT_FIELDS + ActivityTypeEnum.getStatusNumber(activityType),
                ids);

            // result stays null when no handles are loaded; later code treats null as an unknown
            // activity type.
            Tuple<Boolean, Map<Long, String>> result = null;
            if (handles != null) {
                //判断数据来源，如果是SSC的任务不能进行操作
                DynamicObject[] dys = handles.item1;
                // Both branches show the same message: the first covers a single selected row, the
                // second a selection where any row has switch "3".
                if (dys.length == 1 && "3".equals(dys[0].getString("activityins.taskswitch"))) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("该任务已进入HR共享中心处理，不支持该操作，如有需要请联系HR共享中心管理员。", "ActivityListPlugin_3", "hr-htm-formplugin"));
                    return;
                } else if (Arrays.stream(dys).filter(dy-> "3".equals(dy.getString("activityins.taskswitch"))).findAny().isPresent()){
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("该任务已进入HR共享中心处理，不支持该操作，如有需要请联系HR共享中心管理员。", "ActivityListPlugin_3", "hr-htm-formplugin"));
                    return;
                }
                String description = this.getModel().getDataEntity().getString("description");
                // A missing description is passed as an empty string.
                result = IActivityHandleService.getInstance().dealReject(activityType, handles, description == null ? "" : description);
            }
            if (!isFromDetail()) {
                showOperateResult(result, handles, ids);
            } else if (result != null && result.item1) {
                invokeParentView("refresh",
                    ResManager.loadKDString("操作成功", "ActivityRejectDialogPlugin_1", "hr-htm-formplugin"));
            } else {
                String msg = null;
                if (result == null) {
                    msg = ResManager.loadKDString("操作失败：未知的活动类型",
                        "ActivityTransferDialogPlugin_2",
                        "hr-htm-formplugin");
                } else {
                    // The failure message is looked up by the first loaded row's activityins.id in
                    // the map of failures.
                    msg = result.item2.get(handles.item1[0].getLong("activityins.id"));
                }
                args.getOperationResult().setMessage(msg);
                args.getOperationResult().setSuccess(false);
            }
        }
    }
}
