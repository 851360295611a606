/*
 * Declares the calls the quit process makes into the activity application: a task status check,
 * adding a handler, completing a task, and the administrative orgs the current user may pick.
 * getInstance returns a new HtmToHrcsAppServiceImpl on every call, so callers share no state
 * through it.
 */
package kd.hr.htm.business.application;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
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

    /** 用户加入活动实例的处理人 */
    OperationResult activityAddHandler(DynamicObject activityIns, Long userId);

    /** 用户同意（完成）活动实例的任务 */
    OperationResult consentTask(Long activityInsId, Long userId, String opinion);

    /** 当前用户有权的行政组织 id（全部有权时为全部行政组织） */
    List<Long> getAuthorizedAdminOrgsF7Ids(String entityNumber, String permItemId, String adminOrgField);

    /** 当前用户有权的行政组织：是否全部有权，否则有权的行政组织 id */
    AuthorizedOrgResult getAuthorizedAdminOrgsF7(String entityNumber, String permItemId, String adminOrgField);
}
