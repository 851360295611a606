/*
 * Implements the quit module's calls into the activity application. Handler and task changes are
 * forwarded by method name through HRMServiceHelper.invokeHRMPService to IHRCSActivityService in
 * hrcs, and the result is cast to OperationResult. Org permission starts from the business orgs
 * the current user may use in the htm app. Those are then mapped to the administrative orgs whose
 * org field lies in that set.
 */
package kd.hr.htm.business.application.impl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.IHtmToHrcsAppService;

public class HtmToHrcsAppServiceImpl implements IHtmToHrcsAppService {
    /** 活动实例任务状态：待处理（空为新建的任务） */
    private static final String TASK_PENDING = "0";

    @Override
    public OperationResult activityAddHandler(DynamicObject activityIns, Long userId) {
        // Only the instance's primary key and the user id are sent; the remote method name must
        // match the hrcs service.
        return (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "addActivityInsHandler",
            new Object[] {activityIns.getPkValue(), userId});
    }

    @Override
    public OperationResult consentTask(Long activityInsId, Long userId, String opinion) {
        return (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "consentActivityIns",
            new Object[] {activityInsId, userId, opinion});
    }

    @Override
    public boolean canSubmitStatus(String taskStatus) {
        // An empty status or "0" may be submitted; any other value returns false.
        return HRStringUtils.isEmpty(taskStatus) || TASK_PENDING.equals(taskStatus);
    }

    @Override
    public List<Long> getAuthorizedAdminOrgsF7Ids(String entityNumber, String permItemId, String adminOrgField) {
        AuthorizedOrgResult result = getAuthorizedAdminOrgsF7(entityNumber, permItemId, adminOrgField);
        // With all-org permission, the ids come from a query with a null filter element; otherwise
        // the ids already worked out are returned.
        return result.isHasAllOrgPerm() ? adminOrgIds(null) : result.getHasPermOrgs();
    }

    /** 有权的业务组织下的行政组织 */
    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgsF7(String entityNumber, String permItemId, String adminOrgField) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "htm",
            entityNumber, permItemId);
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(orgs.hasAllOrgPerm());
        // hasPermOrgs is filled only for partial permission, so callers must check isHasAllOrgPerm
        // before reading it.
        if (!orgs.hasAllOrgPerm()) {
            result.setHasPermOrgs(adminOrgIds(new QFilter("org", "in", orgs.getHasPermOrgs())));
        }
        return result;
    }

    private static List<Long> adminOrgIds(QFilter filter) {
        // One Long id per returned administrative org row, read from the id field.
        return Arrays.stream(new HRBaseServiceHelper("haos_adminorghr").query("id", new QFilter[] {filter}))
            .map(adminOrg -> adminOrg.getLong("id")).collect(Collectors.toList());
    }
}
