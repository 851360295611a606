package kd.hr.htm.business.application.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.IHtmToHrcsAppService;

public class HtmToHrcsAppServiceImpl implements IHtmToHrcsAppService {
    /** 活动实例任务状态：待处理（空为新建的任务） */
    private static final String TASK_PENDING = "0";

    @Override
    public OperationResult activityAddHandler(DynamicObject activityIns, Long userId) {
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "addActivityInsHandler",
            new Object[] {activityIns.getPkValue(), userId});
        return new OperationResult();
    }

    @Override
    public OperationResult consentTask(Long activityInsId, Long userId, String opinion) {
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "consentActivityIns",
            new Object[] {activityInsId, userId, opinion});
        return new OperationResult();
    }

    @Override
    public boolean canSubmitStatus(String taskStatus) {
        return HRStringUtils.isEmpty(taskStatus) || TASK_PENDING.equals(taskStatus);
    }
}
