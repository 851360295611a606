/*
 * Declares the handling check that lists activity nodes for collaboration, interview and
 * certificate on a quit bill; the list is never null. getInstance returns a new
 * QuitHandleCheckServiceImpl.
 */
package kd.hr.htm.business.domain.service.handle;

import java.util.List;

import kd.hr.htm.business.domain.service.impl.handle.ActivityNode;
import kd.hr.htm.business.domain.service.impl.handle.QuitHandleCheckServiceImpl;

/**
 * 离职办理检查：协作、访谈、离职证明
 */
public interface IQuitHandleCheckService {

    static IQuitHandleCheckService getInstance() {
        return new QuitHandleCheckServiceImpl();
    }

    /** 有活动的各类活动节点，不为 null */
    List<ActivityNode> getActivityList(Long quitApplyId);
}
