/*
 * Management version of the cooperation list. Its addFilter does not call the parent's user-based
 * filter and instead filters by the organizations the user may access. It also reports its source
 * as manager.
 */
package kd.hr.htm.formplugin.coop;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description: 协作管理台
 */
public class CoopManageListPlugin extends CoopHandleListPlugin {

    @Override
    protected void addFilter(final List<QFilter> qFilters) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(
                RequestContext.get().getCurrUserId(), "htm", "htm_coopmanage",
                "47150e89000000ac");
        // A null result adds no filter, and so does all-organization permission; otherwise, rows
        // are limited to the permitted organizations.
        if (result == null) {
            return;
        }
        if (!result.hasAllOrgPerm()) {
            qFilters.add(new QFilter("quitapply.org", "in", result.getHasPermOrgs()));
        }
    }

    @Override
    protected String getSource() {
        return "manager";
    }
}
