package kd.hr.htm.business.application.impl;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.IHtmToHrcsAppService;

public class HtmToHrcsAppServiceImpl implements IHtmToHrcsAppService {
    /** 活动实例任务状态：待处理（空为新建的任务） */
    private static final String TASK_PENDING = "0";

    @Override
    public boolean canSubmitStatus(String taskStatus) {
        return HRStringUtils.isEmpty(taskStatus) || TASK_PENDING.equals(taskStatus);
    }
}
