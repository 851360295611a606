package kd.hr.htm.business.application;

import kd.hr.htm.business.application.impl.HtmToHrcsAppServiceImpl;

/**
 * 离职调用活动应用（hrcs）
 */
public interface IHtmToHrcsAppService {

    static IHtmToHrcsAppService getInstance() {
        return new HtmToHrcsAppServiceImpl();
    }

    /** 活动实例的任务状态是否还可提交、转交：待处理可以，已完成或完成后被驳回的不可以 */
    boolean canSubmitStatus(String taskStatus);
}
