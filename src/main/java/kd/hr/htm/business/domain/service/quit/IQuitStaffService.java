/*
 * Declares the two messages sent to a leaving person. getInstance returns a new
 * QuitStaffServiceImpl on each call.
 */
package kd.hr.htm.business.domain.service.quit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.quit.QuitStaffServiceImpl;

/**
 * 离职员工消息
 */
public interface IQuitStaffService {

    static IQuitStaffService getInstance() {
        return new QuitStaffServiceImpl();
    }

    /** 离职申请撤销后通知离职员工 */
    void sendQuitTermMsg(DynamicObject quitApply);

    /** 离职活动完成后通知离职员工 */
    void sendQuitActivityMsg(Long quitApplyId, String activityNumber);
}
