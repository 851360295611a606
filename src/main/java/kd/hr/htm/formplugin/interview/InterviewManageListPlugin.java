/*
 * Management view of interview records. It keeps the handler list's behaviour but reports the
 * source as "manager" and filters by organisation permission instead of the user's activity
 * instances.
 */
package kd.hr.htm.formplugin.interview;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 离职访谈管理列表
 */
public class InterviewManageListPlugin extends InterviewHandleListPlugin {

    @Override
    protected void addFilter(List<QFilter> qFilters) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                "htm", "htm_interviewmanage", "47150e89000000ac");
        // A null permission result adds no filter at all, and the parent's activity-instance
        // filter is never added here.
        if(result == null){
            return;
        }
        // Users with all-organisation permission get no filter; others see only rows whose quit
        // apply org is in their permitted set.
        if(!result.hasAllOrgPerm()){
            qFilters.add(new QFilter("quitapply.org", "in", result.getHasPermOrgs()));
        }

    }

    @Override
    protected String getSource() {
        return "manager";
    }

}
