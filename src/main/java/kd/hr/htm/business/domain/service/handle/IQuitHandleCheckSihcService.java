/*
 * Declares the handling check for file transfer letters and administrative introduction letters on
 * a quit bill. getActivityList returns null when expatriate handling is not enabled, so callers
 * must test for null. getInstance returns a new instance each time.
 */
package kd.hr.htm.business.domain.service.handle;

import java.util.List;

import kd.hr.htm.business.domain.service.impl.handle.ActivityNode;
import kd.hr.htm.business.domain.service.impl.handle.QuitHandleCheckSihcServiceImpl;

/**
 * 离职办理检查：调档函、行政介绍信（启用驻外人员办理时）
 */
public interface IQuitHandleCheckSihcService {

    static IQuitHandleCheckSihcService getInstance() {
        return new QuitHandleCheckSihcServiceImpl();
    }

    /** 有活动的各类活动节点；未启用驻外人员办理时为 null */
    List<ActivityNode> getActivityList(Long quitApplyId);
}
