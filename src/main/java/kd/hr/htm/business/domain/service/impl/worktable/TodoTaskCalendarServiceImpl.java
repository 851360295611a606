/*
 * Lists the business organization ids the current user may use for leave applications in the
 * workbench calendar.
 */
package kd.hr.htm.business.domain.service.impl.worktable;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.service.worktable.ITodoTaskCalendarService;

public class TodoTaskCalendarServiceImpl implements ITodoTaskCalendarService {

    @Override
    public List<Long> getAuthorizedBizOrgs() {
        // Rights are checked for the current request's user on htm_quitapply in the htm app, with
        // the fixed id passed as the last argument.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "htm",
            "htm_quitapply", "47150e89000000ac");
        // With partial rights, the permitted org ids are returned as given. With rights on all
        // orgs, every bos_org id is queried with no filter.
        if (!result.hasAllOrgPerm()) {
            return result.getHasPermOrgs();
        }
        return Arrays.stream(new HRBaseServiceHelper("bos_org").query("id", new QFilter[0]))
            .map(org -> org.getLong("id")).collect(Collectors.toList());
    }
}
