/*
 * Serves the quit activity pages: it lists a quit application's activities by status, checks
 * whether the current user may submit, transfer or reject them, and runs transfer, assign and
 * reject through the hrcs activity service. It also builds the operation result sheet and sends
 * reminders. Each ActivityTypeEnum has its own entity and status field, so every query first
 * resolves the type and then reads type.getStatusNumber(). A batch first calls getActivityIns; its
 * tuple of loaded activities and instance ids feeds dealTransfer, dealAssign, dealReject and
 * buildOperateResultMap, and every error map is keyed by activityins.id.
 */
package kd.hr.htm.business.domain.service.impl.activity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.htm.business.application.IHtmToHrcsAppService;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.common.bean.dto.ActivityBean;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;

public class ActivityHandleServiceImpl implements IActivityHandleService {
    /** 预估活动：状态为空 */
    private static final String ESTIMATE = " ";
    /**
     * The pre-checks act only on these operation keys; any other key passes unchecked.
     */
    private static final String OP_SUBMIT = "donothing_submit";
    private static final String OP_TRANSFER = "donothing_transfer";
    private static final String OP_REJECT = "donothing_reject";
    /**
     * Service name used in the hrcs calls for transfer, assign and reject.
     */
    private static final String HRCS_SERVICE = "IHRCSActivityService";

    /**
     * Runs one query per activity type and appends the results in enum order. A null status
     * matches any status that is set, ESTIMATE matches no status, and any other value is matched
     * exactly. The second item maps handler user id to avatar URL; toBean fills this shared map,
     * so a user handling several activities appears once.
     */
    @Override
    public Tuple<List<ActivityBean>, Map<String, String>> getActivitiesByStatus(Long quitApplyId, String status) {
        List<ActivityBean> activities = new ArrayList<>();
        Map<String, String> pictures = new HashMap<>(16);
        for (ActivityTypeEnum type : ActivityTypeEnum.values()) {
            String statusField = type.getStatusNumber();
            QFilter filter = new QFilter("quitapply", "=", quitApplyId);
            if (status == null) {
                filter.and(statusField, "is not null", null);
            } else if (ESTIMATE.equals(status)) {
                filter.and(statusField, "is null", null);
            } else {
                filter.and(statusField, "=", status);
            }
            for (DynamicObject row : new HRBaseServiceHelper(type.getEntity()).query("id,activity,activityins," + statusField,
                new QFilter[] {filter})) {
                activities.add(toBean(row, row.getString(statusField), pictures));
            }
        }
        return new Tuple<>(activities, pictures);
    }

    /**
     * An activity without an instance gets no time and an empty handler list.
     */
    private static ActivityBean toBean(DynamicObject row, String status, Map<String, String> pictures) {
        ActivityBean bean = new ActivityBean();
        bean.setName(row.getString("activity.name"));
        bean.setStatus(status);
        DynamicObject activityIns = row.getDynamicObject("activityins");
        List<Map<String, String>> handlers = new ArrayList<>();
        if (activityIns != null) {
            boolean finished = ActivityStatusEnum.FINISHED.getStatus().equals(status);
            // A finished activity shows the instance's handletime and any other shows its
            // createtime, formatted to the minute.
            bean.setTime(HRDateTimeUtils.format(activityIns.getDate(finished ? "handletime" : "createtime"), "yyyy-MM-dd HH:mm"));
            // Each handler's fbasedataid is a user; their avatar goes into the shared pictures
            // map, and a repeated user id overwrites its entry with the same kind of value.
            for (DynamicObject handler : (DynamicObjectCollection) activityIns.get("handlers")) {
                DynamicObject user = handler.getDynamicObject("fbasedataid");
                Map<String, String> info = new HashMap<>(4);
                info.put("id", user.getString("id"));
                info.put("name", user.getString("name"));
                info.put("number", user.getString("number"));
                handlers.add(info);
                pictures.put(user.getString("id"), HRImageUrlUtil.getImageFullUrl(user.getString("picturefield")));
            }
        }
        bean.setHandler(handlers);
        return bean;
    }

    /**
     * Unknown activity types and operations other than submit, transfer and reject return (true,
     * null). Otherwise the activity is reloaded by id, so the check uses the stored status and
     * handlers.
     */
    @Override
    public Tuple<Boolean, String> checkBeforeDoOp(String operateKey, boolean isManager, Long id, String activityType) {
        ActivityTypeEnum type = ActivityTypeEnum.of(activityType);
        if (type == null || !Arrays.asList(OP_SUBMIT, OP_TRANSFER, OP_REJECT).contains(operateKey)) {
            return new Tuple<>(true, null);
        }
        DynamicObject activity = new HRBaseServiceHelper(type.getEntity()).queryOne("id,activityins," + type.getStatusNumber(), id);
        String error = checkActivity(operateKey, isManager, activity, type.getStatusNumber());
        return new Tuple<>(error == null, error);
    }

    /**
     * Only transfer and reject are checked here. Ids come from params "ids" when present,
     * re-parsed through JSON into Longs, or else from the single "id" parameter. The loop returns
     * at the first failing activity, so later ones are not checked.
     */
    @Override
    public Tuple<Boolean, String> checkDialogBeforeDoOp(String activityType, String operateKey, boolean isManager,
        Map<String, Object> params) {
        ActivityTypeEnum type = ActivityTypeEnum.of(activityType);
        if (type == null || !Arrays.asList(OP_TRANSFER, OP_REJECT).contains(operateKey)) {
            return new Tuple<>(true, null);
        }
        List<Long> ids = params.get("ids") == null ? Arrays.asList(HRJSONUtils.getLongValOfCustomParam(params.get("id")))
            : JSON.parseArray(JSON.toJSONString(params.get("ids")), Long.class);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(type.getEntity());
        for (Long id : ids) {
            String error = checkActivity(operateKey, isManager, helper.queryOne("id,activityins," + type.getStatusNumber(), id),
                type.getStatusNumber());
            if (error != null) {
                return new Tuple<>(false, error);
            }
        }
        return new Tuple<>(true, null);
    }

    /** 驳回的活动须已完成，其他操作的活动须待处理；非管理入口须是当前处理人 */
    private static String checkActivity(String operateKey, boolean isManager, DynamicObject activity, String statusField) {
        // A missing record gets the same "already handled" message as a status that is not
        // pending.
        if (activity == null) {
            return ResManager.loadKDString("任务已经处理完成。", "ActivityHandleServiceImpl_0", "hr-htm-business");
        }
        String status = activity.getString(statusField);
        if (OP_REJECT.equals(operateKey)) {
            if (!ActivityStatusEnum.FINISHED.getStatus().equals(status)) {
                return ResManager.loadKDString("只能驳回已完成的任务。", "ActivityHandleServiceImpl_1", "hr-htm-business");
            }
        } else if (!ActivityStatusEnum.PENDING.getStatus().equals(status)) {
            return ResManager.loadKDString("任务已经处理完成。", "ActivityHandleServiceImpl_0", "hr-htm-business");
        }
        // The handler check runs only after the status check passes, and a manager entry skips it.
        if (!isManager && !isHandler(activity)) {
            return ResManager.loadKDString("您不是该任务的当前处理人。", "ActivityHandleServiceImpl_2", "hr-htm-business");
        }
        return null;
    }

    /**
     * Compares as strings because the current user id is a number while fbasedataid.id is read
     * with getString; it is true if any handler row of the instance matches.
     */
    private static boolean isHandler(DynamicObject activity) {
        String userId = String.valueOf(RequestContext.get().getCurrUserId());
        return activity.getDynamicObjectCollection("activityins.handlers").stream()
            .anyMatch(handler -> userId.equals(handler.getString("fbasedataid.id")));
    }

    @Override
    public String getHandlerNames(DynamicObject activity) {
        return getAllHandlers(activity.getDynamicObjectCollection("activityins.handlers"));
    }

    /**
     * Joins handler names with "、", so handlers A and B give "A、B"; a null collection gives an
     * empty string.
     */
    @Override
    public String getAllHandlers(DynamicObjectCollection handlers) {
        return handlers == null ? "" : handlers.stream().map(handler -> handler.getString("fbasedataid.name"))
            .collect(Collectors.joining("、"));
    }

    /**
     * Returns null for an unknown type, so callers must check before passing the tuple on. item2
     * is built from the loaded array, so ids with no record are absent from it.
     */
    @Override
    public Tuple<DynamicObject[], List<Long>> getActivityIns(String activityType, String fields, List<Long> ids) {
        ActivityTypeEnum type = ActivityTypeEnum.of(activityType);
        if (type == null) {
            return null;
        }
        DynamicObject[] activities = new HRBaseServiceHelper(type.getEntity()).query(fields,
            new QFilter[] {new QFilter("id", "in", ids)});
        List<Long> insIds = Arrays.stream(activities).map(activity -> activity.getLong("activityins.id")).collect(Collectors.toList());
        return new Tuple<>(activities, insIds);
    }

    /**
     * Each activity that deal lets through has its instance transferred to handler, with the
     * description, through the hrcs service.
     */
    @Override
    public Tuple<Boolean, Map<Long, String>> dealTransfer(String activityType, Tuple<DynamicObject[], List<Long>> handles,
        DynamicObject handler, String description) {
        return deal(activityType, handles, activity -> HRMServiceHelper.invokeHRMPService("hrcs", HRCS_SERVICE,
            "transferActivityIns", new Object[] {activity.getLong("activityins.id"), handler.getPkValue(), description}));
    }

    /**
     * Collects all handler user ids once, then assigns every eligible instance to that same list.
     */
    @Override
    public Tuple<Boolean, Map<Long, String>> dealAssign(String activityType, Tuple<DynamicObject[], List<Long>> handles,
        DynamicObjectCollection handlers, String description) {
        List<Object> userIds = handlers.stream().map(row -> row.getDynamicObject("fbasedataid").getPkValue())
            .collect(Collectors.toList());
        return deal(activityType, handles, activity -> HRMServiceHelper.invokeHRMPService("hrcs", HRCS_SERVICE,
            "assignActivityIns", new Object[] {activity.getLong("activityins.id"), userIds, description}));
    }

    /**
     * Unlike deal, rejection requires a finished status. Each record's status is set back to
     * pending, finishdate is cleared and the record is saved before the hrcs reject call for its
     * instance.
     */
    @Override
    public Tuple<Boolean, Map<Long, String>> dealReject(String activityType, Tuple<DynamicObject[], List<Long>> handles,
        String description) {
        ActivityTypeEnum type = ActivityTypeEnum.of(activityType);
        Map<Long, String> errors = new HashMap<>(4);
        for (DynamicObject activity : handles.item1) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(type.getEntity());
            DynamicObject stored = helper.queryOne("id,finishdate," + type.getStatusNumber(), activity.getPkValue());
            // stored is used without a null check, so every activity in handles must still exist.
            if (!ActivityStatusEnum.FINISHED.getStatus().equals(stored.getString(type.getStatusNumber()))) {
                errors.put(activity.getLong("activityins.id"),
                    ResManager.loadKDString("只能驳回已完成的任务。", "ActivityHandleServiceImpl_1", "hr-htm-business"));
                continue;
            }
            stored.set(type.getStatusNumber(), ActivityStatusEnum.PENDING.getStatus());
            stored.set("finishdate", null);
            helper.saveOne(stored);
            HRMServiceHelper.invokeHRMPService("hrcs", HRCS_SERVICE, "rejectActivityIns",
                new Object[] {activity.getLong("activityins.id"), description});
        }
        return new Tuple<>(errors.isEmpty(), errors);
    }

    /** 逐个处理仍待处理、任务还可提交的活动，其余的记下原因 */
    private static Tuple<Boolean, Map<Long, String>> deal(String activityType, Tuple<DynamicObject[], List<Long>> handles,
        java.util.function.Consumer<DynamicObject> action) {
        // Reloads each activity to read its current status and the instance's taskstatus. The
        // activity must be pending and its taskstatus must pass canSubmitStatus; failures are
        // keyed by activityins.id and skipped.
        ActivityTypeEnum type = ActivityTypeEnum.of(activityType);
        Map<Long, String> errors = new HashMap<>(4);
        for (DynamicObject activity : handles.item1) {
            DynamicObject stored = new HRBaseServiceHelper(type.getEntity()).queryOne("id,activityins," + type.getStatusNumber(),
                activity.getPkValue());
            if (!ActivityStatusEnum.PENDING.getStatus().equals(stored.getString(type.getStatusNumber()))) {
                errors.put(activity.getLong("activityins.id"),
                    ResManager.loadKDString("任务已经处理完成。", "ActivityHandleServiceImpl_0", "hr-htm-business"));
                continue;
            }
            // A pending activity whose task status can no longer be submitted gets the message
            // that a rejected finished activity may not be transferred.
            if (!IHtmToHrcsAppService.getInstance().canSubmitStatus(stored.getString("activityins.taskstatus"))) {
                errors.put(activity.getLong("activityins.id"),
                    ResManager.loadKDString("完成的活动被驳回后不允许转交。", "ActivityHandleServiceImpl_12", "hr-htm-business"));
                continue;
            }
            // action gets the activity from handles rather than the reloaded one, so the instance
            // id it sends comes from the first load.
            action.accept(activity);
        }
        // item1 is true only when no activity was skipped; the action's own outcome is not
        // inspected.
        return new Tuple<>(errors.isEmpty(), errors);
    }

    /**
     * Rows come only from handles, and each row fails only if its instance id has an error. When
     * handles is null, for example because getActivityIns returned null, every id counts as
     * failed. Otherwise 5 ids with 2 errors give successperson 3 and failperson 2.
     */
    @Override
    public Map<String, Object> buildOperateResultMap(Tuple<DynamicObject[], List<Long>> handles, List<Long> ids,
        Map<Long, String> errors) {
        Map<Long, String> failures = errors == null ? new HashMap<>(0) : errors;
        Map<String, Object> params = new LinkedHashMap<>(8);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (handles != null) {
            for (DynamicObject activity : handles.item1) {
                Map<String, Object> row = new HashMap<>(4);
                String reason = failures.get(activity.getLong("activityins.id"));
                row.put("name", activity.getString("quitapply.name"));
                row.put("activity", activity.getString("activity.name"));
                row.put("result", reason == null ? ResManager.loadKDString("成功", "ActivityHandleServiceImpl_3", "hr-htm-business")
                    : ResManager.loadKDString("失败", "ActivityHandleServiceImpl_4", "hr-htm-business"));
                row.put("reason", reason);
                rows.add(row);
            }
        }
        int failCount = handles == null ? ids.size() : failures.size();
        params.put("successperson", ids.size() - failCount);
        params.put("failperson", failCount);
        params.put("filename", ResManager.loadKDString("操作结果明细", "ActivityHandleServiceImpl_5", "hr-htm-business"));
        params.put("headDataList", Arrays.asList(
            new HRExportHeadObject("name", ResManager.loadKDString("姓名", "ActivityHandleServiceImpl_6", "hr-htm-business")),
            new HRExportHeadObject("activity", ResManager.loadKDString("活动", "ActivityHandleServiceImpl_7", "hr-htm-business")),
            new HRExportHeadObject("result", ResManager.loadKDString("操作结果", "ActivityHandleServiceImpl_8", "hr-htm-business")),
            new HRExportHeadObject("reason", ResManager.loadKDString("原因", "ActivityHandleServiceImpl_9", "hr-htm-business"))));
        params.put("exportDataList", rows);
        return params;
    }

    /**
     * Sends one message, titled as a quit task reminder and naming the quit application, to every
     * handler of the activity's instance. It is linked to the type's entity and the activity's
     * primary key; with no handlers the receiver list is empty.
     */
    @Override
    public void remind(ActivityTypeEnum activityType, DynamicObject activity) {
        DynamicObjectCollection handlers = activity.getDynamicObjectCollection("activityins.handlers");
        List<Long> userIds = handlers == null ? new ArrayList<>()
            : handlers.stream().map(handler -> handler.getLong("fbasedataid.id")).collect(Collectors.toList());
        String title = ResManager.loadKDString("离职任务提醒", "ActivityHandleServiceImpl_10", "hr-htm-business");
        String content = MessageFormat.format(ResManager.loadKDString("“{0}”的离职任务待您处理，请及时处理。",
            "ActivityHandleServiceImpl_11", "hr-htm-business"), activity.getString("quitapply.name"));
        MessageServiceHelper.sendMessage(title, content, userIds, activityType.getEntity(), activity.getPkValue());
    }
}
