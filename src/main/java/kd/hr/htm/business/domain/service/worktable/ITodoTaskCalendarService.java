package kd.hr.htm.business.domain.service.worktable;

import java.util.List;

import kd.hr.htm.business.domain.service.impl.worktable.TodoTaskCalendarServiceImpl;

/**
 * 离职工作台待办日历
 */
public interface ITodoTaskCalendarService {

    static ITodoTaskCalendarService getInstance() {
        return new TodoTaskCalendarServiceImpl();
    }

    /** 当前用户在离职申请上有查询权的业务组织 id（全部有权时为全部业务组织） */
    List<Long> getAuthorizedBizOrgs();
}
