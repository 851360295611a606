/*
 * Declares leave interview handling. getInstance returns a new InterviewHandleServiceImpl on each
 * call, so no instance is shared between callers.
 */
package kd.hr.htm.business.domain.service.interview;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.interview.InterviewHandleServiceImpl;

/**
 * 离职访谈处理
 */
public interface IInterviewHandleService {

    static IInterviewHandleService getInstance() {
        return new InterviewHandleServiceImpl();
    }

    /** 该用户（null 为当前用户）处理的离职访谈活动实例 */
    List<Long> getActivityInsOfUser(Long userId);

    /** 提交离职访谈：完成其活动实例的任务 */
    Tuple<Boolean, String> dealSubmit(DynamicObject activity);
}
