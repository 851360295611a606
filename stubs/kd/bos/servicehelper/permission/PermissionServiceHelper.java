// Stand-in for the platform's permission service: a user holds a right when a stored perm_grant row
// (user, entity, permitem) gives it; no row, no right. A row's org limits the right to that org; a
// row without org gives it in every org.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import standin.Store;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static boolean checkFunctionPermission(long userId, String entityNum, String permItemId) {
        return !Store.find("perm_grant", new QFilter("user", "=", userId), new QFilter("entity", "=", entityNum),
            new QFilter("permitem", "=", permItemId)).isEmpty();
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject grant : Store.find("perm_grant", new QFilter("user", "=", userId),
            new QFilter("entity", "=", entityNum), new QFilter("permitem", "=", permItemId))) {
            Long org = Store.toId(grant.raw().get("org"));
            if (org == null) {
                return new HasPermOrgResult(true, new ArrayList<>());
            }
            orgs.add(org);
        }
        return new HasPermOrgResult(false, orgs);
    }
}
