/*
 * Declares collaboration-task handling: listing the activity instances a user handles (null means
 * the current user), and submitting a task by completing its activity instance. getInstance
 * returns a new CoopHandleServiceImpl on every call.
 */
package kd.hr.htm.business.domain.service.coop;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.coop.CoopHandleServiceImpl;

/**
 * 协作任务处理
 */
public interface ICoopHandleService {

    static ICoopHandleService getInstance() {
        return new CoopHandleServiceImpl();
    }

    /** 该用户（null 为当前用户）处理的协作任务活动实例 */
    List<Long> getActivityInsOfUser(Long userId);

    /** 提交协作任务：完成其活动实例的任务 */
    Tuple<Boolean, String> dealSubmit(DynamicObject activity);
}
