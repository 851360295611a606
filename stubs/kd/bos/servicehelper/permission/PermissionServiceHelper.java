// Stand-in for the platform's permission service: a user holds a right when a stored perm_grant row
// (user, entity, permitem) gives it; no row, no right.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import standin.Store;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static boolean checkFunctionPermission(long userId, String entityNum, String permItemId) {
        return !Store.find("perm_grant", new QFilter("user", "=", userId), new QFilter("entity", "=", entityNum),
            new QFilter("permitem", "=", permItemId)).isEmpty();
    }
}
