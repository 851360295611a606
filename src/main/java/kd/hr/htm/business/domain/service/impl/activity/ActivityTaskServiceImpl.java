/*
 * Gives a subclass bound to one activity type two operations: finding the activity-instance ids a
 * user handles, and completing an activity's instance task for the current user through
 * IHtmToHrcsAppService. The type given to the constructor picks the entity that every query runs
 * on.
 */
package kd.hr.htm.business.domain.service.impl.activity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.application.IHtmToHrcsAppService;
import kd.hr.htm.common.enums.ActivityTypeEnum;

/**
 * 一类离职活动的任务：用户处理的活动实例，提交时完成活动实例的任务
 */
public abstract class ActivityTaskServiceImpl {
    private final ActivityTypeEnum type;

    protected ActivityTaskServiceImpl(ActivityTypeEnum type) {
        this.type = type;
    }

    /** 该用户（null 为当前用户）是处理人的活动实例 */
    public List<Long> getActivityInsOfUser(Long userId) {
        // A null userId falls back to the current user; one query matches the user among the
        // instance handlers and adds one instance id per activity row.
        long user = userId == null ? RequestContext.get().getCurrUserId() : userId;
        List<Long> insIds = new ArrayList<>();
        for (DynamicObject activity : new HRBaseServiceHelper(type.getEntity()).query("id,activityins",
            new QFilter[] {new QFilter("activityins.handlers.fbasedataid", "=", user)})) {
            insIds.add(activity.getLong("activityins.id"));
        }
        return insIds;
    }

    /** 当前用户完成活动实例的任务 */
    public Tuple<Boolean, String> dealSubmit(DynamicObject activity) {
        // Consents with a null comment and passes the result's success flag and message back
        // unchanged.
        OperationResult result = IHtmToHrcsAppService.getInstance().consentTask(activity.getLong("activityins.id"),
            RequestContext.get().getCurrUserId(), null);
        return new Tuple<>(result.isSuccess(), result.getMessage());
    }
}
