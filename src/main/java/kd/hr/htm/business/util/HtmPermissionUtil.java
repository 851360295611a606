/*
 * Checks the function permissions of the user in the current request context; the quit-app variant
 * passes straight through to the general check.
 */
package kd.hr.htm.business.util;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 离职功能权限
 */
public final class HtmPermissionUtil {
    private HtmPermissionUtil() {
    }

    /** 当前用户是否有该实体的该权限项 */
    public static boolean checkPermission(String entityId, String permItemId) {
        return PermissionServiceHelper.checkFunctionPermission(RequestContext.get().getCurrUserId(), entityId, permItemId);
    }

    /** 当前用户在离职应用下是否有该实体的该权限项 */
    public static boolean checkHtmPermission(String entityId, String permItemId) {
        // No app-specific condition is added, so both methods always give the same answer.
        return checkPermission(entityId, permItemId);
    }
}
