// Stand-in for the platform's service factory: the permission service answers from the perm_grant rows.
package kd.bos.service;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        if (type != PermissionService.class) {
            // Only PermissionService is supplied in this stub; any other type throws, whereas the
            // platform's factory returns its registered services.
            throw new UnsupportedOperationException("no stand-in for " + type.getName());
        }
        PermissionService service = (userId, appId, entityNum, customParams) -> {
            HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, "47150e89000000ac");
            return orgs.hasAllOrgPerm() ? null : new QFilter("org", "in", orgs.getHasPermOrgs());
        };
        return type.cast(service);
    }
}
